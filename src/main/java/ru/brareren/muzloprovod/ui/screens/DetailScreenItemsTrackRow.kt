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
import ru.brareren.muzloprovod.ui.components.TrackRow

/** Item content of the song list: one [TrackRow] per song. */
class DetailScreenItemsTrackRow(
    private val items: List<Song>,
    private val coverArtUrl: (Song) -> String?,
    private val onSong: (Song) -> Unit,
    private val activeSongId: String?,
    private val state: AppUiState,
    private val onFavorite: (Song) -> Unit,
    private val onAddToPlaylist: (Song) -> Unit,
    private val onPlayNext: (Song) -> Unit,
    private val onAddToQueue: (Song) -> Unit,
    private val onStartRadio: (Song) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(
        it: LazyItemScope,
        index: Int,
        composer: Composer,
        changed1: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changed1 = changed1
        // Bits 0x6 carry the change state of the scope. When the caller left them unset, it is
        // compared here: 0x4 means changed, 0x2 means unchanged.
        if (changed1 and 0x6 == 0) {
            changed1 = changed1 or if (composer.changed(it)) 0x4 else 0x2
        }
        // Bits 0x30 carry the same state for index: 0x20 means changed, 0x10 means unchanged.
        if (changed1 and 0x30 == 0) {
            changed1 = changed1 or if (composer.changed(index)) 0x20 else 0x10
        }

        // Skips the row when neither the scope nor the index changed
        if (composer.shouldExecute(changed1 and 0x93 != 0x92, changed1 and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    changed1,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The song is looked up by position in items on every run, so the row shows whatever
            // song sits at this index in the list given to the constructor.
            val song = items[index]
            val song1: Song = song
            run {
                composer.startReplaceGroup(148123209)
                sourceInformation(
                    composer,
                    "CN(song)*383@22132L16,383@22186L789,383@22098L877:DetailScreen.kt#z3v36p"
                )
                val url = coverArtUrl(song1)

                val onClick: () -> Unit
                sourceInformationMarkerStart(
                    composer,
                    -2073431587,
                    "CC(remember):DetailScreen.kt#9igjgp"
                )
                // The click lambda is rebuilt only when onSong or the song instance differs.
                // Otherwise the stored lambda is reused, so TrackRow keeps receiving the same
                // onClick.
                val invalid = (composer.changed(onSong) or composer.changedInstance(song1))
                val remembered = composer.rememberedValue()
                // Empty means nothing is stored in this slot yet, which is the case on the first
                // composition of the row.
                if (invalid || remembered === Composer.Companion.Empty) {
                    val value = {
                        onSong(song1)
                    }
                    composer.updateRememberedValue(value)
                    onClick = value
                } else
                    onClick = remembered as () -> Unit
                sourceInformationMarkerEnd(composer)
                // isPaused is always false here. isActive is true only when the song id equals
                // activeSongId, so a null activeSongId marks no row as active.
                TrackRow(
                    song = song1,
                    coverUrl = url,
                    onClick = onClick,
                    isActive = song1.id == activeSongId,
                    isPaused = false,
                    trailing = rememberComposableLambda(
                        276046379,
                        true,
                        @Composable {
                            SongOverflowMenu(
                                song = song1,
                                state = state,
                                onFavorite = onFavorite,
                                onAddToPlaylist = onAddToPlaylist,
                                onPlayNext = onPlayNext,
                                onAddToQueue = onAddToQueue,
                                onStartRadio = onStartRadio,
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
