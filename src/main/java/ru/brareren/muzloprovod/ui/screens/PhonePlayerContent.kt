/*
 * Composables for the phone player screen. One builds the overflow dropdown for the current song;
 * the other stacks artwork, track info, progress bar, playback controls and a queue button in a
 * centred, vertically scrolling column. Neither holds playback logic: data arrives as a Song and a
 * PlaybackState, and every user action goes out through a callback parameter. The compact flag
 * only shrinks the gaps between sections.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.LocalTrackSharing
import ru.brareren.muzloprovod.ui.components.ManualRatingMenu
import ru.brareren.muzloprovod.ui.icons.MuzLoProvodIcons
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * Items appear in a fixed order: rating, share, replay gain, radio, then the optional playlist,
 * album and per-artist entries. Only the share item calls onDismiss itself; the other items leave
 * closing the menu to their callbacks.
 */
@Composable
internal fun PlayerMenu(
    expanded: Boolean,
    onDismiss: () -> Unit,
    song: Song,
    onDetail: (DetailTarget) -> Unit,
    onAddToPlaylist: (() -> Unit)?,
    onStartRadio: () -> Unit,
    onReplayGain: () -> Unit,
) {
    // Null when nothing supplies a sharing handler through the composition local, which disables
    // the share item below.
    val shareTrack = LocalTrackSharing.current
    DropdownMenu(expanded, onDismissRequest = onDismiss) {
        ManualRatingMenu(song, onDismiss)
        // Closes the menu first, then hands the song to the sharing handler; the safe call makes
        // the click do nothing if no handler exists.
        DropdownMenuItem(
            text = { Text(stringResource(R.string.share_track)) },
            onClick = {
                onDismiss()
                shareTrack?.invoke(song)
            },
            leadingIcon = { Icon(imageVector = MuzLoProvodIcons.Share, contentDescription = null) },
            enabled = shareTrack != null,
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.replay_gain)) },
            onClick = onReplayGain,
            leadingIcon = {
                Icon(
                    imageVector = MuzLoProvodIcons.Speed,
                    contentDescription = null,
                )
            },
        )
        DropdownMenuItem(
            text = { Text(stringResource(R.string.start_radio)) },
            onClick = onStartRadio,
            leadingIcon = { Icon(imageVector = MuzLoProvodIcons.Radio, contentDescription = null) },
        )
        // Shown only when the caller passes a callback, so a null argument removes the entry
        // entirely rather than disabling it.
        onAddToPlaylist?.let {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.add_to_playlist)) },
                onClick = it,
                leadingIcon = {
                    Icon(
                        imageVector = MuzLoProvodIcons.PlaylistPlay,
                        contentDescription = null,
                    )
                },
            )
        }
        // Needs an album id to build the detail target; the album name, artist and cover id are
        // copied from the song's own fields.
        song.albumId?.let { albumId ->
            DropdownMenuItem(
                text = { Text(stringResource(R.string.open_album)) },
                onClick = {
                    onDetail(
                        DetailTarget.Album(
                            id = albumId,
                            name = song.album,
                            artistName = song.artist,
                            coverArtId = song.coverArtId,
                        ),
                    )
                },
                leadingIcon = {
                    Icon(
                        imageVector = MuzLoProvodIcons.Album,
                        contentDescription = null,
                    )
                },
            )
        }
        // One entry per artist, each opening that artist's detail by id and name. For example, a
        // song with two artists gets two entries, and an empty list adds none.
        song.artists.forEach { artist ->
            DropdownMenuItem(
                text = { Text(stringResource(R.string.open_artist, artist.name)) },
                onClick = { onDetail(DetailTarget.Artist(artist.id, artist.name)) },
                leadingIcon = { Icon(imageVector = MuzLoProvodIcons.Artist, contentDescription = null) },
            )
        }
    }
}

/**
 * The modifier parameter is applied to the artwork, not to the whole column.
 */
@Composable
internal fun PhonePlayerContent(
    song: Song,
    state: PlaybackState,
    coverArtUrl: String?,
    modifier: Modifier,
    artworkSize: Dp,
    compact: Boolean,
    onTogglePlayback: () -> Unit,
    onLike: () -> Unit,
    onQueue: () -> Unit,
    onShuffle: () -> Unit,
    onRepeat: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    lyricsAction: @Composable () -> Unit,
) {
    // Gap between most sections: AppSpacing.small when compact, otherwise AppSpacing.large.
    val spacing = if (compact) AppSpacing.small else AppSpacing.large
    // The column scrolls, so large artwork plus the controls can exceed the screen height without
    // being clipped.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(spacing))
        // The size is set before the caller's modifier is chained on, so that modifier applies on
        // top of the fixed artwork size.
        PlayerArtwork(
            song = song,
            coverArtUrl = coverArtUrl,
            modifier = Modifier
                .size(artworkSize)
                .then(modifier),
        )
        // The gap below the artwork uses its own pair of sizes: medium when compact, section
        // otherwise.
        Spacer(Modifier.height(if (compact) AppSpacing.medium else AppSpacing.section))
        TrackInformation(song, onLike, compact, lyricsAction)
        Spacer(Modifier.height(spacing))
        PlayerProgress(state, onSeek)
        Spacer(Modifier.height(spacing))
        PlaybackControls(
            playback = state,
            compact = compact,
            onShuffle = onShuffle,
            onPrevious = onPrevious,
            onTogglePlayback = onTogglePlayback,
            onNext = onNext,
            onRepeat = onRepeat,
        )
        Spacer(Modifier.height(spacing))
        // Only the number of items in the queue is passed, not the queue itself.
        QueueAction(state.queue.size, onQueue)
    }
}
