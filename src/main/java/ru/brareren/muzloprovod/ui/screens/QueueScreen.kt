package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.LocalTrackSharing
import ru.brareren.muzloprovod.ui.components.PlaylistNameDialog
import ru.brareren.muzloprovod.ui.components.TrackActions
import ru.brareren.muzloprovod.ui.components.TrackRow
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The play queue: tap a track to play it, drag it by its handle to move it, remove it with undo,
 * clear the queue with undo or save it as a playlist.
 */
@Composable
fun QueueScreen(
    playback: PlaybackState,
    onRemove: (Int) -> Unit,
    onPlayAt: (Int) -> Unit,
    onMove: (Int, Int) -> Unit,
    canSaveAsPlaylist: Boolean,
    saving: Boolean,
    onSaveAsPlaylist: (String) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onShare: ((Song) -> Unit)?,
    onRemoveWithUndo: (Int) -> Unit,
    onClearWithUndo: () -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onClear: () -> Unit,
) {
    var nameDialog by remember { mutableStateOf(false) }
    var playlistName by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // The local order follows the queue and is rebuilt whenever the queue changes; the "index:id"
    // key keeps a song that is queued twice apart.
    val ordered = remember(playback.queue) {
        mutableStateOf(playback.queue.mapIndexed { index, song -> PlaylistDragTrack("$index:${song.id}", song) })
    }
    // Where the dragged track started; the move is sent once, when the drag stops.
    var dragFrom by remember(playback.queue) { mutableStateOf<Int?>(null) }
    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
        val tracks = ordered.value
        if (from.index in tracks.indices && to.index in tracks.indices) {
            if (dragFrom == null) dragFrom = from.index
            ordered.value = tracks.toMutableList().apply { add(to.index, removeAt(from.index)) }
        }
    }
    CompositionLocalProvider(LocalTrackSharing provides onShare) {
        Column(Modifier.fillMaxSize().padding(horizontal = AppSpacing.page)) {
            AdaptiveScreenHeader(
                stringResource(R.string.nav_queue),
                if (playback.queue.isEmpty()) null else stringResource(R.string.queue_count, playback.queue.size),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                AppActionButton(
                    onClick = {
                        playlistName = ""
                        nameDialog = true
                    },
                    role = ActionRole.Secondary,
                    enabled = canSaveAsPlaylist && !saving,
                ) { Text(stringResource(R.string.save_as_playlist)) }
                AppActionButton(
                    onClick = onClearWithUndo,
                    role = ActionRole.Quiet,
                    enabled = playback.queue.isNotEmpty(),
                ) { Text(stringResource(R.string.clear_queue)) }
            }
            if (playback.queue.isEmpty()) {
                Text(
                    stringResource(R.string.queue_finished),
                    modifier = Modifier.padding(vertical = AppSpacing.large),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyColumn(Modifier.fillMaxWidth().weight(1f), state = listState) {
                itemsIndexed(ordered.value, key = { _, track -> track.key }) { index, track ->
                    val song = track.song
                    ReorderableItem(reorderableState, key = track.key) {
                        TrackRow(
                            song = song,
                            coverUrl = null,
                            onClick = { onPlayAt(index) },
                            isActive = track.key.substringBefore(':').toIntOrNull() == playback.currentIndex,
                            isPaused = !playback.isPlaying,
                            leading = {
                                DragHandle(
                                    modifier = Modifier.draggableHandle(
                                        onDragStopped = {
                                            val from = dragFrom
                                            dragFrom = null
                                            val to = ordered.value.indexOf(track)
                                            if (from != null && to >= 0 && from != to) onMove(from, to)
                                        },
                                    ),
                                    songTitle = song.title,
                                )
                            },
                            trailing = {
                                TrackActions(
                                    onPlayNext = { onPlayNext(song) },
                                    onAddToQueue = { onAddToQueue(song) },
                                    onAddToPlaylist = { onAddToPlaylist(song) },
                                    onRemoveFromPlaylist = { onRemoveWithUndo(index) },
                                    removeFromPlaylistLabelRes = R.string.remove_from_queue,
                                    onStartRadio = null,
                                    song = song,
                                )
                            },
                        )
                    }
                }
            }
        }
    }
    if (nameDialog) {
        PlaylistNameDialog(
            title = stringResource(R.string.save_as_playlist),
            name = playlistName,
            loading = saving,
            onNameChange = { playlistName = it },
            onCreate = {
                nameDialog = false
                onSaveAsPlaylist(playlistName.trim())
            },
            onDismiss = { nameDialog = false },
        )
    }
}
