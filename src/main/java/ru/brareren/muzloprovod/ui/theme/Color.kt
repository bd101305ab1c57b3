/*
 * Defines the fixed colors that the two Material color schemes in the theme are built from. The
 * base palette feeds the dark scheme and the Light-prefixed values feed the light scheme. Ink is
 * shared by both schemes.
 */
package ru.brareren.muzloprovod.ui.theme

import androidx.compose.ui.graphics.Color

val LightSuccess = Color(0xFF426647)

// Base palette, used by the dark color scheme.
val Amber = Color(0xFFFFB938)
/**
 * In the light scheme, Ink is also used as onBackground and onSurface, so text on light surfaces
 * uses this dark base color.
 */
val Ink = Color(0xFF0E1317)
val Panel = Color(0xFF171D22)
val PanelRaised = Color(0xFF20272D)
val Paper = Color(0xFFF4F1EA)
val Muted = Color(0xFFAAB1B6)
val DarkSuccess = Color(0xFFA4CFA8)

// Light-scheme palette.
val LightAmber = Color(0xFF805600)
val LightOnAmber = Color(0xFFFFFFFF)
val LightAmberContainer = Color(0xFFFFDDA2)
val LightOnAmberContainer = Color(0xFF281900)

val LightBackground = Color(0xFFFFF8F1)
val LightSurface = Color(0xFFFFF8F1)
val LightSurfaceVariant = Color(0xFFF0E2D2)
val LightOnSurfaceVariant = Color(0xFF50463A)
val LightOutline = Color(0xFF827567)
val LightSurfaceDim = Color(0xFFE5D8CC)
val LightSurfaceContainerLowest = Color(0xFFFFFFFF)
val LightSurfaceContainerLow = Color(0xFFFCF2E8)
val LightSurfaceContainer = Color(0xFFF7ECE1)
val LightSurfaceContainerHigh = Color(0xFFF1E5D8)
val LightSurfaceContainerHighest = Color(0xFFEBDED1)
