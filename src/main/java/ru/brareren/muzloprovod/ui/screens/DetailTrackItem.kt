/*
 * Draws one row of a lazy list by index: it fetches the song from items and shows it as a TrackRow
 * whose trailing slot holds that song's action buttons, all wired to the callbacks held by this
 * class.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.components.TrackRow

internal class DetailTrackItem(
    private val items: List<Song>,
    private val coverArtUrl: (Song) -> String,
    private val onSong: (Song) -> Unit,
    private val activeSongId: String?,
    private val state: AppUiState,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: (Song) -> Unit,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onStartRadio: (Song) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index]
        // The click action is remembered per onSong and song pair, so a new one is built only when
        // either changes, and the row is marked active only when its id equals activeSongId.
        TrackRow(
            song = song,
            coverUrl = coverArtUrl(song),
            onClick = remember(onSong, song) { SongClickAction(onSong, song) },
            isActive = song.id == activeSongId,
            trailing = {
                SongActionsRow(
                    song = song,
                    state = state,
                    onFavorite = onFavorite,
                    onAddToPlaylist = onAddToPlaylist,
                    onPlayNext = onPlayNext,
                    onAddToQueue = onAddToQueue,
                    onStartRadio = onStartRadio,
                )
            },
        )
    }
}
