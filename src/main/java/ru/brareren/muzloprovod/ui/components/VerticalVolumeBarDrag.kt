/*
 * Tracks one press-and-drag on a vertical volume bar and turns the pointer's y position into a
 * volume from 0 to 1. Each down and move event updates displayedValue and calls onValueChange
 * right away, so volume changes live during the drag and nothing extra is reported on release.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.awaitVerticalVolumeDrag(
    onValueChange: (Float) -> Unit,
    displayedValue: MutableFloatState,
) {
    val down = awaitFirstDown()
    updateVolumeValue(onValueChange = onValueChange, displayedValue = displayedValue, y = down.position.y)
    down.consume()
    // Follow the pointer until every pointer has been released.
    do {
        val event = awaitPointerEvent()
        val change = event.changes.first()
        updateVolumeValue(onValueChange = onValueChange, displayedValue = displayedValue, y = change.position.y)
        change.consume()
    } while (event.changes.any { it.pressed })
}

private fun AwaitPointerEventScope.updateVolumeValue(
    onValueChange: (Float) -> Unit,
    displayedValue: MutableFloatState,
    y: Float,
) {
    // Clamping the height to at least 1 keeps the division below defined when the size is 0.
    val height = size.height.coerceAtLeast(1)
    // Top of the bar is full volume, bottom is silence.
    displayedValue.floatValue = (1f - y / height).coerceIn(0f, 1f)
    onValueChange(displayedValue.floatValue)
}
