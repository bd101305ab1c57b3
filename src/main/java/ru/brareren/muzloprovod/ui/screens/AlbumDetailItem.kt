/*
 * Renders one row of a lazy album track list. It looks up the song at the given index, works out
 * whether it is the active song and whether its like control is enabled, and hands AlbumTrackRow
 * callbacks that bind that song to the screen-level handlers.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState

internal class AlbumDetailItem(
    private val items: List<Song>,
    private val artistName: String?,
    private val activeSongId: String?,
    private val state: AppUiState,
    private val onSong: (Song) -> Unit,
    private val onFavorite: (Song) -> Unit,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onAddToPlaylist: ((Song) -> Unit)?,
    private val onStartRadio: (Song) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // Comparing by id keeps the highlight on the same song even when the list holds different
        // Song instances.
        val isCurrentSong = song.id == activeSongId
        // The like control is available only while no like request for this song is pending
        val likeEnabled = song.id !in state.pendingLikeIds

        AlbumTrackRow(
            song,
            index,
            artistName,
            isCurrentSong,
            likeEnabled,
            { onSong(song) },
            { onFavorite(song) },
            { onPlayNext(song) },
            { onAddToQueue(song) },
            onAddToPlaylist?.let { { it(song) } },
            { onStartRadio(song) },
        )
    }
}
