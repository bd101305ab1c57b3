/*
 * Pairs a Screen with a string resource id and an icon.
 */
package ru.brareren.muzloprovod.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavItem(val screen: Screen, val titleRes: Int, val icon: ImageVector)
