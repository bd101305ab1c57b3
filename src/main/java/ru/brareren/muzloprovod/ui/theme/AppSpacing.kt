package ru.brareren.muzloprovod.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Page and section spacing are both 24dp, so they can be changed independently later.
 */
object AppSpacing {
    val small: Dp = 8.dp
    val medium: Dp = 12.dp
    val large: Dp = 16.dp
    val section: Dp = 24.dp
    val page: Dp = 24.dp
}
