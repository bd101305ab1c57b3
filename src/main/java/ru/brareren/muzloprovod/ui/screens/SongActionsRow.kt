/*
 * Builds the action strip for one song: a favorite button followed by the track actions. Each
 * caller callback that takes a Song is bound to this song, so the child components get no-argument
 * handlers.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.components.FavoriteButton
import ru.brareren.muzloprovod.ui.components.TrackActions

@Composable
internal fun SongActionsRow(
    song: Song,
    state: AppUiState,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
    onRemoveFromPlaylist: ((Song) -> Unit)? = null,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The button is disabled while this song's id is in pendingLikeIds, which blocks repeat
        // taps until that id is no longer listed as pending.
        FavoriteButton(
            song = song,
            enabled = song.id !in state.pendingLikeIds,
            onClick = { onFavorite(song) },
        )
        // Each nullable callback goes through let, so a null callback reaches TrackActions as null
        // rather than as an empty lambda, and a non-null one becomes a lambda that captures this
        // song.
        TrackActions(
            onPlayNext = { onPlayNext(song) },
            onAddToQueue = { onAddToQueue(song) },
            onAddToPlaylist = onAddToPlaylist?.let { action -> { action(song) } },
            onRemoveFromPlaylist = onRemoveFromPlaylist?.let { remove -> { remove(song) } },
            onStartRadio = onStartRadio?.let { radio -> { radio(song) } },
            song = song,
        )
    }
}
