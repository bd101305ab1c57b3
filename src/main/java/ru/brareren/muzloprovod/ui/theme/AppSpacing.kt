package ru.brareren.muzloprovod.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Page and section spacing are both 24dp, so they can be changed independently later.
 */
object AppSpacing {
    val xSmall: Dp = 4.dp
    val small: Dp = 8.dp
    val medium: Dp = 12.dp
    val large: Dp = 16.dp
    val section: Dp = 24.dp
    val page: Dp = 24.dp
    val extraLarge: Dp = 32.dp
    /** Inner padding of a card. */
    val cardPadding: Dp = 16.dp
    /** Gap between small blocks inside a card, added to the card's own item spacing. */
    val minorBlock: Dp = 4.dp
}
