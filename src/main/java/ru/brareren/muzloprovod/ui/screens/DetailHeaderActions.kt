/*
 * Builds the action controls in a detail screen header and the content of the artist play button.
 * DetailHeaderActions branches on the detail target. A playlist gets an overflow menu with share,
 * rename and delete. An artist gets ArtistRatingMenu, configured from AppUiState. Any other target
 * renders nothing. The caller owns the menu's open state, receiving changes through
 * onMenuExpandedChange, and every playlist item closes the menu before running its action.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareKind
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.LocalCollectionSharing
import ru.brareren.muzloprovod.ui.components.ArtistRatingMenu
import ru.brareren.muzloprovod.ui.theme.AppSpacing

// No-op callbacks.
private fun ignoreSong(song: Song) = Unit
private fun ignoreRating(rating: ManualRating, shareTrack: (ShareRequest) -> Unit) = Unit

private fun ignoreRatingList(
    songs: List<Song>,
    rating: ManualRating,
    shareCollection: (ShareRequest) -> Unit
) = Unit

/**
 * The two artist callbacks may be null and are passed to ArtistRatingMenu unchanged.
 */
@Composable
internal fun DetailHeaderActions(
    target: DetailTarget,
    state: AppUiState,
    onLoadArtistRatingTracks: (suspend () -> List<String>)?,
    onRateArtist: ((List<String>, ManualRating, (String?) -> Unit) -> Unit)?,
    menuExpanded: Boolean,
    onMenuExpandedChange: (Boolean) -> Unit,
    renameName: MutableState<String>,
    onRename: () -> Unit,
    onDelete: () -> Unit,
) {
    when (target) {
        is DetailTarget.Playlist -> {
            Box {
                // While a playlist mutation is in progress the button is disabled, so the menu
                // cannot be reopened from here until it ends.
                IconButton(
                    onClick = { onMenuExpandedChange(true) },
                    enabled = !state.playlistMutationInProgress
                ) {
                    Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.more))
                }
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { onMenuExpandedChange(false) }) {
                    // The share item appears only when LocalCollectionSharing provides a function.
                    // It stays disabled while details load or when the playlist has no songs. The
                    // request carries the playlist id as a one-element list.
                    LocalCollectionSharing.current?.let { share ->
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.share_track)) },
                            leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
                            enabled = !state.detailLoading && state.detailSongs.isNotEmpty(),
                            onClick = {
                                onMenuExpandedChange(false)
                                share(ShareRequest(target.name, listOf(target.id), ShareKind.Playlist))
                            }
                        )
                    }
                    // The rename state is seeded with the current name before onRename runs, so
                    // whatever reads renameName starts from the existing title rather than stale
                    // text.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.rename_playlist)) },
                        leadingIcon = { Icon(Icons.Default.Edit, contentDescription = null) },
                        onClick = {
                            onMenuExpandedChange(false)
                            renameName.value = target.name
                            onRename()
                        }
                    )
                    // Delete only closes the menu and calls onDelete; no confirmation happens at
                    // this level.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.delete_playlist)) },
                        leadingIcon = { Icon(Icons.Default.Delete, contentDescription = null) },
                        onClick = {
                            onMenuExpandedChange(false)
                            onDelete()
                        }
                    )
                }
            }
        }
        is DetailTarget.Artist -> {
            // serverKey concatenates server id, base URL and source id, with null ids becoming
            // empty. For example, ids "a" and null with base URL "b" give "ab". Sharing needs
            // loading finished and at least one album or song. Rating is offered only for a
            // configured Navidrome server and is enabled only when the source is ready and neither
            // an artist nor an album save is running.
            ArtistRatingMenu(
                artistId = target.id,
                serverKey = state.selectedServerId.orEmpty() +
                    state.meta.baseUrl +
                    state.meta.sourceId.orEmpty(),
                shareTarget = ShareRequest(target.name, listOf(target.id), ShareKind.Artist),
                canShare = !state.detailLoading && (state.detailAlbums.isNotEmpty() || state.detailSongs.isNotEmpty()),
                ratingAvailable = state.meta.configured && state.selectedServer?.type == SourceType.Navidrome,
                canRate = state.meta.sourceReady &&
                    !state.meta.artistSaving &&
                    !state.meta.albumSaving,
                onLoadTracks = onLoadArtistRatingTracks,
                onRate = onRateArtist
            )
        }
        else -> Unit
    }
}

/**
 * Emits an icon, a spacer and a label with no container of its own, so the caller's layout scope
 * arranges them.
 */
@Composable
internal fun ArtistPlayButtonContent(state: AppUiState) {
    // A single flag drives both the spinner here and the label text below, so the two always
    // switch together.
    if (state.artistQueueLoading) {
        CircularProgressIndicator(
            Modifier.size(20.dp),
            strokeWidth = 2.dp
        )
    } else {
        Icon(Icons.Default.PlayArrow, contentDescription = null)
    }
    // The spacer keeps the same gap whether the spinner or the icon is shown.
    Spacer(Modifier.width(AppSpacing.small))
    Text(
        stringResource(
            if (state.artistQueueLoading) R.string.artist_queue_loading
            else R.string.play_artist_all
        ),
        fontWeight = FontWeight.SemiBold
    )
}
