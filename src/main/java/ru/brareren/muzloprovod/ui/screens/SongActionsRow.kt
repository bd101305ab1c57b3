package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.components.FavoriteButton
import ru.brareren.muzloprovod.ui.components.TrackActions

/**
 * Binds one song to the favorite and track actions, so each callback receives the song instead of
 * the caller wiring it.
 */
private class SongActionsRow(
    private val song: Song,
    private val state: AppUiState,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: ((Song) -> Unit)?,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onStartRadio: (Song) -> Unit,
) {
    @Composable
    fun Content() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The button stays disabled while a like request for this song is pending
            FavoriteButton(
                song = song,
                enabled = song.id !in state.pendingLikeIds,
                onClick = { onFavorite(song) }
            )
            TrackActions(
                onPlayNext = { onPlayNext(song) },
                onAddToQueue = { onAddToQueue(song) },
                onAddToPlaylist = onAddToPlaylist?.let { add -> { add(song) } },
                onStartRadio = { onStartRadio(song) },
                song = song
            )
        }
    }
}
