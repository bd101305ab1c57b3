/*
 * Draws one song row: a favorite button followed by the track action controls, all tied to a
 * single Song. Each callback from the constructor is wrapped in a no-argument lambda that captures
 * the song, or this row's index for removal. Child components therefore never receive the song
 * through their callbacks. The add-to-playlist action is passed as null when no handler is
 * supplied. The removal action is passed as null unless the detail target is a playlist.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.components.FavoriteButton
import ru.brareren.muzloprovod.ui.components.TrackActions

internal class SongRowContent(
    private val item: Song,
    private val state: AppUiState,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: ((Song) -> Unit)?,
    private val target: DetailTarget,
    private val onRemovePlaylistTrack: (Int) -> Unit,
    private val index: Int,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onStartRadio: (Song) -> Unit
) {
    @Composable
    operator fun invoke() {
        val song = item
        // The like button stays disabled while a like request for this song is pending
        val likeEnabled = !state.pendingLikeIds.contains(song.id)
        val handleAddToPlaylist = onAddToPlaylist
        val handleRemoveFromPlaylist = onRemovePlaylistTrack
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            FavoriteButton(
                song,
                likeEnabled,
                { onFavorite(song) },
            )
            // The explicit type arguments turn the optional (Song) -> Unit into an optional () ->
            // Unit bound to this song; a null handler stays null.
            val handleAddToPlaylist_ = handleAddToPlaylist?.let<(Song) -> Unit, () -> Unit> { { it(song) } }
            // Removal passes the row's position rather than the song, e.g. index 3 for the fourth
            // row, so duplicate songs in one playlist are told apart by position.
            val handleRemoveFromPlaylist_: (() -> Unit)? = if (target is DetailTarget.Playlist) { { handleRemoveFromPlaylist(index) } } else null
            TrackActions(
                onPlayNext = { onPlayNext(song) },
                onAddToQueue = { onAddToQueue(song) },
                onAddToPlaylist = handleAddToPlaylist_,
                onRemoveFromPlaylist = handleRemoveFromPlaylist_,
                removeFromPlaylistLabelRes = R.string.remove_from_playlist,
                onStartRadio = { onStartRadio(song) },
                song = song,
            )
        }
    }
}
