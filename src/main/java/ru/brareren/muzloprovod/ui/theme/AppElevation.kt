package ru.brareren.muzloprovod.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Tonal elevations of the app's surfaces. */
object AppElevation {
    /**
     * A small tonal lift that sets cards apart from the background.
     */
    val card: Dp = 1.dp
}
