/*
 * Tracks one press-and-drag on a flat seek bar, keeping localProgress in step with the pointer
 * while dragging is true. The seek position goes to onSeek only once, after every pointer lifts,
 * so playback is not moved during the drag.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

internal suspend fun AwaitPointerEventScope.awaitFlatSeekBarDrag(
    durationMs: Long,
    onSeek: (Long) -> Unit,
    dragging: MutableState<Boolean>,
    widthPx: MutableIntState,
    localProgress: MutableFloatState,
) {
    val down = awaitFirstDown()
    dragging.value = true
    localProgress.updateLocalProgress(down, widthPx)
    down.consume()
    // Follow the pointer until every pointer has been released.
    do {
        val event = awaitPointerEvent()
        val change = event.changes.first()
        localProgress.updateLocalProgress(change, widthPx)
        change.consume()
    } while (event.changes.any { it.pressed })
    dragging.value = false
    // Example: a 200000 ms track at fraction 0.25 seeks to 50000 ms. A duration of zero or less
    // skips onSeek.
    if (durationMs > 0L) onSeek((durationMs * localProgress.floatValue).toLong())
}

private fun MutableFloatState.updateLocalProgress(
    change: PointerInputChange,
    widthPx: MutableIntState,
) {
    // Example: x 150 on a 300 px bar gives 0.5. Positions past either edge clamp to 0 or 1.
    floatValue = (change.position.x / widthPx.intValue).coerceIn(0f, 1f)
}
