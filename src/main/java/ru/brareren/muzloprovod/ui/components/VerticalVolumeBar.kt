/*
 * Draws a rounded vertical track, twice PlayerDimensions.progressThumb wide, centred in a column
 * one touch target wide, and fills it from the bottom by displayedValue. displayedValue is seeded
 * from volume and clamped to 0..1. It is handed to awaitVerticalVolumeDrag together with
 * onValueChange, and the canvas redraws from it.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

/**
 * Vertical volume bar filled from the bottom; dragging sets the volume live, top is full volume.
 */
@Composable
fun VerticalVolumeBar(
    volume: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Re-seeded from the incoming volume, so a change from elsewhere moves the bar.
    val displayedValue = remember(volume) { mutableFloatStateOf(volume.coerceIn(0f, 1f)) }
    val filled = MaterialTheme.colorScheme.primary
    val empty = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = .3f)
    // The description goes on through semantics because a Canvas exposes no content of its own for
    // accessibility services to read.
    val description = stringResource(R.string.volume)
    Canvas(
        modifier
            .width(PlayerDimensions.touchTarget)
            .fillMaxHeight()
            .semantics { contentDescription = description }
            .pointerInput(onValueChange) {
                // Keying pointerInput by onValueChange restarts the gesture loop when the callback
                // changes, so later drags report to the current callback.
                awaitEachGesture { awaitVerticalVolumeDrag(onValueChange, displayedValue) }
            },
    ) {
        val barWidth = PlayerDimensions.progressThumb.toPx() * 2f
        val left = (size.width - barWidth) / 2f
        // The corner radius is half the bar width, so both ends of each rect are fully rounded.
        val radius = CornerRadius(barWidth / 2f)
        drawRoundRect(empty, Offset(left, 0f), Size(barWidth, size.height), radius)
        // Example: on a 200 px tall bar, a value of 0.25 gives a filled rect 50 px tall that
        // starts at y 150.
        val level = size.height * displayedValue.floatValue
        drawRoundRect(filled, Offset(left, size.height - level), Size(barWidth, level), radius)
    }
}
