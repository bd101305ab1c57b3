package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.components.TrackRow

import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/** Item content of the reorderable playlist: each track wrapped in a [ReorderableItem]. */
class DetailScreenReorderItem(
    private val items: List<PlaylistDragTrack>,
    private val reorderableState: ReorderableLazyListState,
    private val coverArtUrl: (Song) -> String?,
    private val onSong: (Song) -> Unit,
    private val state: AppUiState,
    private val orderedTracksDelegate: MutableState<List<PlaylistDragTrack>?>,
    private val onReorderPlaylist: (List<Song>) -> Unit,
    private val activeSongId: String?,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: (Song) -> Unit,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onRemovePlaylistTrack: (Int) -> Unit,
    private val onStartRadio: (Song) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var changed = changed
        // Bits 0x6 carry the scope's change state: 0x4 means changed and 0x2 means unchanged. They
        // are filled in here only when the caller left them at zero.
        if (changed and 0x6 == 0) {
            changed =
                changed or if (composer.changed(it)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            changed =
                changed or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips the item when neither the scope nor the index changed
        if (composer.shouldExecute(
                changed and 0x93 != 0x92,
                changed and 0x1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val entry = items[index]
            composer.startReplaceGroup(1016179745)
            sourceInformation(
                composer,
                "CN(index,entry)*416@24476L2208,416@24425L2259:DetailScreen.kt#z3v36p"
            )
            // The entry key is passed to ReorderableItem, so the drag state follows the item by
            // its key rather than by its position.
            val key = entry.key
            val song = entry.song
            // When a drag stops, the pending order in orderedTracksDelegate, if there is one, is
            // sent to onReorderPlaylist as songs, and the pending order is then cleared. Removing
            // a track also clears it, so an old drag order is never applied after a removal. The
            // removal passes the index captured when this item was composed.
            val content: @Composable ReorderableCollectionItemScope.(Boolean) -> Unit = { _ ->
                TrackRow(
                    song = song,
                    coverUrl = coverArtUrl(song),
                    onClick = { onSong(song) },
                    isActive = song.id == activeSongId,
                    leading = {
                        DragHandle(
                            modifier =
                                Modifier.draggableHandle(
                                    onDragStopped = {
                                        val list = orderedTracksDelegate.value
                                        if (list != null)
                                            onReorderPlaylist(
                                                list.map(PlaylistDragTrack::song)
                                            )

                                        orderedTracksDelegate.value = null
                                    }
                                ),
                            songTitle = song.title
                        )
                    },
                    trailing = {
                        SongOverflowMenu(
                            song = song,
                            state = state,
                            onFavorite = onFavorite,
                            onAddToPlaylist = onAddToPlaylist,
                            onPlayNext = onPlayNext,
                            onAddToQueue = onAddToQueue,
                            onStartRadio = onStartRadio,
                            onRemoveFromPlaylist = { _: Song ->
                                onRemovePlaylistTrack(index)
                                orderedTracksDelegate.value = null
                            })
                    }
                )
            }
            // From the incoming mask only the scope bits (0xe) are kept, and the fixed flags
            // 0x180000 are added.
            it.ReorderableItem(
                state = reorderableState,
                key = key,
                content = rememberComposableLambda(-2049327373, true, content, composer, 54),
                composer = composer,
                changed = changed and 0xe or 0x180000,
                default = 28
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves this item's earlier output in place.
            composer.skipToGroupEnd()
        }
    }

}
