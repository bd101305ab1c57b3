package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

/**
 * Thin seek bar: a track with the played part in the primary colour and a round thumb. While the
 * finger is down the bar follows it; the seek is sent on release.
 */
@Composable
fun FlatSeekBar(
    positionMs: Long,
    durationMs: Long,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    val dragging = remember { mutableStateOf(false) }
    // Starts at 1, and later widths are kept at least 1, so the width is never zero.
    val widthPx = remember { mutableIntStateOf(1) }
    val localProgress = remember { mutableFloatStateOf(0f) }
    // The caller may pass a new callback on each recomposition; a running drag keeps going.
    val currentOnSeek = rememberUpdatedState(onSeek)
    // While dragging, the finger position wins over positionMs, so playback updates do not move
    // the thumb under the finger.
    val progress = if (dragging.value) {
        localProgress.floatValue
    } else if (durationMs > 0L) {
        (positionMs.toFloat() / durationMs).coerceIn(0f, 1f)
    } else {
        0f
    }
    val played = MaterialTheme.colorScheme.primary
    val rest = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = .3f)
    Canvas(
        modifier
            .fillMaxWidth()
            .height(PlayerDimensions.touchTarget)
            .onSizeChanged { widthPx.intValue = it.width.coerceAtLeast(1) }
            .pointerInput(durationMs) {
                // currentOnSeek.value is read when each gesture starts, which gives the latest
                // callback.
                awaitEachGesture { awaitFlatSeekBarDrag(durationMs, currentOnSeek.value, dragging, widthPx, localProgress) }
            },
    ) {
        val y = size.height / 2f
        val track = PlayerDimensions.progressTrack.toPx()
        // Width 300px at progress 0.25 puts the thumb at x = 75.
        val x = size.width * progress
        drawLine(rest, Offset(0f, y), Offset(size.width, y), track, StrokeCap.Round)
        drawLine(played, Offset(0f, y), Offset(x, y), track, StrokeCap.Round)
        drawCircle(played, PlayerDimensions.progressThumb.toPx(), Offset(x, y))
    }
}
