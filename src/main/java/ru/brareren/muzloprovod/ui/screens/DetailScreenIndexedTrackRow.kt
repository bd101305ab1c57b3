package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.components.TrackRow

/** Item content of the indexed song list: one [TrackRow] per song. */
class DetailScreenIndexedTrackRow(
    private val items: List<Song>,
    private val coverArtUrl: (Song) -> String?,
    private val onSong: (Song) -> Unit,
    private val activeSongId: String?,
    private val state: AppUiState,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: (Song) -> Unit,
    private val target: DetailTarget,
    private val onRemovePlaylistTrack: (Int) -> Unit,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onStartRadio: (Song) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var changed = changed
        // Bits 0x6 carry the scope's change state: 0x4 means changed and 0x2 means unchanged. Bits
        // 0x30 below do the same for index.
        if (changed and 0x6 == 0) {
            changed =
                changed or if (composer.changed(it)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            changed = changed or if (composer.changed(index)) 0x20 else 0x10
        }
        // Skips the row when neither the scope nor the index changed
        if (composer.shouldExecute(changed and 0x93 != 0x92, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val item = items[index]
            // The position is copied here so that the removal callback built in this run keeps
            // this exact index.
            val index1 = index
            val song: Song = item
            run {
                composer.startReplaceGroup(99323004)
                sourceInformation(
                    composer,
                    "CN(index,item)*456@27380L16,456@27434L1011,456@27346L1099:DetailScreen.kt#z3v36p"
                )
                val url = coverArtUrl(song)
                val onClick: () -> Unit

                sourceInformationMarkerStart(
                    composer,
                    -828080020,
                    "CC(remember):DetailScreen.kt#9igjgp"
                )
                // The click lambda is rebuilt only when onSong or the song instance differs.
                // Otherwise the stored one is reused, so onClick stays the same object across
                // recompositions.
                val invalid = (composer.changed(onSong) or composer.changedInstance(song))
                val remembered = composer.rememberedValue()
                // Empty means the slot has no stored value yet, which happens on the first
                // composition.
                if (invalid || remembered === Composer.Companion.Empty) {
                    val value = {
                        onSong(song)
                    }
                    composer.updateRememberedValue(value)
                    onClick = value
                } else
                    onClick = remembered as () -> Unit
                sourceInformationMarkerEnd(composer)
                // isPaused is always false here. Only a song whose id equals activeSongId is
                // marked active, and a null activeSongId marks none.
                TrackRow(
                    song = song,
                    coverUrl = url,
                    onClick = onClick,
                    isActive = song.id == activeSongId,
                    isPaused = false,
                    trailing = rememberComposableLambda(
                        668766110,
                        true,
                        @Composable {
                            // Removal is offered only when target is a DetailTarget.Playlist; for
                            // any other target null is passed. The callback removes by the
                            // captured index1, not by song identity.
                            SongOverflowMenu(
                                song = song,
                                state = state,
                                onFavorite = onFavorite,
                                onAddToPlaylist = onAddToPlaylist,
                                onPlayNext = onPlayNext,
                                onAddToQueue = onAddToQueue,
                                onStartRadio = onStartRadio,
                                onRemoveFromPlaylist = if (target is DetailTarget.Playlist) {
                                    { _: Song -> onRemovePlaylistTrack(index1) }
                                } else null
                            )
                        },
                        composer,
                        54
                    ),
                    composer = composer,
                    changed = 1572864,
                    default = 40
                )
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves this row's earlier output in place.
            composer.skipToGroupEnd()
        }
    }

}
