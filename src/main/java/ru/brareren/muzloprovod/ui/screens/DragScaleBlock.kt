/*
 * Graphics-layer block that enlarges a dragged row by 2% on both axes and gives it an 8 dp shadow.
 * When the row is not being dragged, the layer is left unchanged.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

private class DragScaleBlock(
    private val isDragging: Boolean,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        if (isDragging) {
            graphicsLayer.scaleX = 1.02f
            graphicsLayer.scaleY = 1.02f
            // Converting dp to px needs the layer's density, so at density 2 this gives 16 px.
            graphicsLayer.shadowElevation = with(graphicsLayer) { 8.dp.toPx() }
        }
    }
}
