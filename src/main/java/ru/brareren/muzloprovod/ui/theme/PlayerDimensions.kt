/*
 * Fixed Dp sizes for the player screen's controls, artwork and progress track, shared so these
 * elements stay consistent wherever they are used.
 */
package ru.brareren.muzloprovod.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PlayerDimensions {
    val topBarHeight: Dp = 72.dp
    val touchTarget: Dp = 48.dp
    val playButton: Dp = 76.dp
    val playButtonCompact: Dp = 64.dp
    val artworkMin: Dp = 180.dp
    val controlIcon: Dp = 30.dp
    val primaryControlIcon: Dp = 38.dp
    val progressTrack: Dp = 4.dp
    val progressThumb: Dp = 6.dp
}
