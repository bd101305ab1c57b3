package ru.brareren.muzloprovod.ui.screens

import androidx.compose.animation.core.animate
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.LyricsStatus
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

// The lyrics slot, the swipe-to-finish handling and the
// layout that picks between the wide and phone player content.
internal const val FINISH_SWIPE_DISTANCE_DP = 120f

// Finishes the screen once the swipe went far enough, otherwise animates the offset back to zero.
internal fun finishSwipe(scope: CoroutineScope, swipeOffset: MutableFloatState, onFinish: State<() -> Unit>) {
    // Only an offset strictly past the threshold finishes; equal, smaller or negative offsets
    // spring back.
    if (swipeOffset.floatValue > FINISH_SWIPE_DISTANCE_DP) {
        onFinish.value()
    } else {
        // The offset is read once here, so the animation starts from the value at release.
        val start = swipeOffset.floatValue
        scope.launch {
            animate(start, 0f) { value, _ -> swipeOffset.floatValue = value }
        }
    }
}

/**
 * The lambda form of offset reads the state during placement, so drag frames move the content
 * without recomposing. The movement is vertical only, rounded to whole pixels.
 */
internal fun Modifier.swipeOffset(offsetState: MutableFloatState): Modifier = offset {
    IntOffset(0, offsetState.floatValue.roundToInt())
}

@Composable
internal fun LyricsSlot(status: LyricsStatus, localSource: Boolean, song: Song, onOpenDetail: (DetailTarget) -> Unit) {
    if (localSource) return
    // Keyed on song and callback, so the lambda stays the same object until either changes.
    val openLyrics = remember(song, onOpenDetail) {
        { onOpenDetail(DetailTarget.Lyrics(song)) }
    }
    LyricsAction(status, openLyrics)
}

@Composable
internal fun BoxWithConstraintsScope.PlayerContentLayout(
    wideAllowed: Boolean,
    song: Song,
    playbackState: PlaybackState,
    coverArtUrl: String?,
    modifier: Modifier,
    onTogglePlayback: () -> Unit,
    onLike: () -> Unit,
    onQueue: () -> Unit,
    onShuffle: () -> Unit,
    onRepeat: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onVolume: (Float) -> Unit,
    lyricsAction: @Composable () -> Unit
) {
    // Short screens and large font scales get the compact layout.
    val compact = maxHeight < 700.dp || LocalDensity.current.fontScale > 1.15f
    // Both the flag and a width of at least 700dp are required; otherwise the phone layout is
    // used.
    if (wideAllowed && maxWidth >= 700.dp) {
        WidePlayerContent(
            song, playbackState, coverArtUrl, modifier, compact,
            onTogglePlayback, onLike, onQueue, onShuffle, onRepeat, onPrevious, onNext,
            onSeek, onVolume, lyricsAction
        )
    } else {
        val reserved = if (compact) 300.dp else 332.dp
        // Artwork side is the smallest of width, height minus reserved space (floored at
        // artworkMin) and 48% of height, so it can fall below artworkMin. With 400×800dp, not
        // compact: min(400, 468, 384) = 384dp. The volume bar is only in the wide layout.
        PhonePlayerContent(
            song, playbackState, coverArtUrl, modifier,
            minOf(
                maxWidth,
                (maxHeight - reserved).coerceAtLeast(PlayerDimensions.artworkMin),
                maxHeight * 0.48f
            ),
            compact,
            onTogglePlayback, onLike, onQueue, onShuffle, onRepeat, onPrevious, onNext,
            onSeek, lyricsAction
        )
    }
}
