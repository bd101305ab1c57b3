/*
 * Commits a finished playlist drag. It takes the songs in their dragged order and calls
 * onReorderPlaylist only when the order of song ids differs from state.detailSongs.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.runtime.MutableState
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState

internal class ReorderPlaylistAction(
    private val state: AppUiState,
    private val onReorderPlaylist: (List<Song>) -> Unit,
    private val orderedTracks: MutableState<List<PlaylistDragTrack>>,
) : () -> Unit {
    override fun invoke() {
        val reordered = orderedTracks.value.map(PlaylistDragTrack::song)
        val originalIds = state.detailSongs.map(Song::id)
        val reorderedIds = reordered.map(Song::id)
        // List equality compares ids position by position, so a track dropped back where it
        // started sends no reorder.
        if (reorderedIds != originalIds) {
            onReorderPlaylist(reordered)
        }
    }
}
