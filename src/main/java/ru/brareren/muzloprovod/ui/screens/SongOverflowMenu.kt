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
 * Trailing part of a detail row: the favourite button and the track menu, every action bound to
 * this row's song. A null remove action leaves the remove item out.
 */
@Composable
internal fun SongOverflowMenu(
    song: Song,
    state: AppUiState,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
    onRemoveFromPlaylist: ((Song) -> Unit)? = null,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The button stays disabled while a like request for this song is pending
        FavoriteButton(song, song.id !in state.pendingLikeIds) { onFavorite(song) }
        TrackActions(
            onPlayNext = { onPlayNext(song) },
            onAddToQueue = { onAddToQueue(song) },
            onAddToPlaylist = onAddToPlaylist?.let { add -> { add(song) } },
            onRemoveFromPlaylist = onRemoveFromPlaylist?.let { remove -> { remove(song) } },
            onStartRadio = onStartRadio?.let { radio -> { radio(song) } },
            song = song,
        )
    }
}
