/*
 * Builds the album detail screen's pieces for a Compose lazy list. Two helpers gather the artists
 * credited on the songs and remove repeats by id. The actions composable turns screen state into
 * the inputs of the album rating and share menu. The list extension emits a header, a play and
 * shuffle row, and then either the track rows or a single empty-state message. The release-type
 * formatter turns raw type tags into one localized label.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.ShareKind
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.components.AlbumRatingMenu
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.AppActionButton

// All artists credited on the album's songs, in track order.
internal fun songArtists(songs: List<Song>): Sequence<Artist> =
    songs.asSequence().flatMap { it.artists.asSequence() }

// Drops repeated artists, keyed by their id.
internal fun distinctArtists(artists: Sequence<Artist>): List<Artist> =
    artists.distinctBy { it.id }.toList()

// Rating and share menu for the album; rating is only offered on a configured Navidrome server.
@Composable
internal fun AlbumDetailActions(
    album: DetailTarget.Album,
    state: AppUiState,
    songs: List<Song>,
    onRate: ((ManualRating, (String?) -> Unit) -> Unit)?,
) {
    // The server id falls back to an empty string when none is selected. The third argument is
    // true only once loading has finished and at least one song exists. A null onRate is replaced
    // by a no-op lambda, so the menu always receives a callback. The sixth argument turns false
    // while either an album or an artist save is in progress.
    AlbumRatingMenu(
        album.id,
        state.selectedServerId ?: "",
        !state.detailLoading && songs.isNotEmpty(),
        ShareRequest(album.name, listOf(album.id), ShareKind.Album, album.artistName),
        state.meta.configured && state.selectedServer?.type == SourceType.Navidrome && onRate != null,
        !state.meta.albumSaving && !state.meta.artistSaving,
        onRate ?: { _, _ -> }
    )
}

// Album detail list: header, play/shuffle controls and the track list.
internal fun LazyListScope.albumDetailItems(
    songs: List<Song>,
    album: DetailTarget.Album,
    artist: Artist?,
    artistName: String?,
    coverUrl: String?,
    durationSeconds: Long?,
    onArtistClick: (Artist) -> Unit,
    onPlay: () -> Unit,
    onShuffle: () -> Unit,
    activeSongId: String?,
    state: AppUiState,
    onSongClick: (Song) -> Unit,
    onSongFavorite: (Song) -> Unit,
    onSongPlayNext: (Song) -> Unit,
    onSongAddToQueue: (Song) -> Unit,
    onSongAddToPlaylist: ((Song) -> Unit)?,
    onSongStartRadio: ((Song) -> Unit)?,
) {
    item(key = "album_header") {
        // A name that is empty or only whitespace shows the localized unknown-album text instead.
        val title = album.name.ifBlank { stringResource(R.string.unknown_album) }
        // The track count comes from songs.size, so an empty list shows zero. A null duration is
        // passed through unchanged.
        AlbumHeader(
            title,
            artist,
            artistName,
            coverUrl,
            songs.size,
            durationSeconds,
            onArtistClick
        )
    }
    item(key = "album_controls") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.section),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Play is enabled with one or more songs. It uses the same 56.dp value that sizes the
            // shuffle button beside it.
            AppActionButton(
                onPlay,
                ActionRole.Primary,
                Modifier.weight(1f),
                songs.isNotEmpty(),
                56.dp
            ) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
            // Shuffle needs at least two songs, because a single track has no other order.
            OutlinedIconButton(
                onClick = onShuffle,
                modifier = Modifier.size(56.dp),
                enabled = songs.size > 1
            ) {
                Icon(
                    imageVector = Icons.Default.Shuffle,
                    contentDescription = null
                )
            }
        }
    }
    // An empty song list produces one message row and no track rows.
    if (songs.isEmpty()) {
        item(key = "album_empty") { Text(stringResource(R.string.tracks_not_found)) }
    } else {
        // The key joins the song id with its position, so a song listed twice still gets unique
        // keys (for example "s1:0" and "s1:3"). Compose rejects duplicate keys in a lazy list.
        // AlbumDetailItem returns a function that is then called with this item scope and the
        // index. A null radio callback becomes a no-op.
        itemsIndexed(
            items = songs,
            key = { index, song -> "${song.id}:$index" }
        ) { index, song ->
            AlbumDetailItem(
                songs,
                artistName,
                activeSongId,
                state,
                onSongClick,
                onSongFavorite,
                onSongPlayNext,
                onSongAddToQueue,
                onSongAddToPlaylist,
                onSongStartRadio ?: {},
            )(this, index)
        }
    }
}

/**
 * This must be composable because it reads string resources. Each tag is trimmed, and blank tags
 * are dropped. Known tags are matched ignoring case and mapped to localized text. Unknown tags
 * keep their trimmed original text.
 */
@Composable
internal fun releaseTypeLabel(types: List<String>): String {
    // Duplicates are removed after mapping, so "remix" and "Remixes" collapse into one entry. For
    // example, ["Album", " single ", "", "ALBUM"] gives the album and single labels joined by " ·
    // ". If no tags remain, the plain album label is returned.
    return types
        .mapNotNull { it.trim().ifBlank { null } }
        .map { value ->
            when (value.lowercase()) {
                "album" -> stringResource(R.string.album)
                "ep" -> stringResource(R.string.release_ep)
                "single" -> stringResource(R.string.release_single)
                "remix", "remixes" -> stringResource(R.string.release_remix)
                "live" -> stringResource(R.string.release_live)
                "compilation" -> stringResource(R.string.release_compilation)
                "soundtrack" -> stringResource(R.string.release_soundtrack)
                else -> value
            }
        }
        .distinct()
        .joinToString(" · ")
        .ifEmpty { stringResource(R.string.album) }
}
