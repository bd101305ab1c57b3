/*
 * Wraps content in MaterialTheme with one of two prebuilt color schemes, plus the shared shapes
 * and Typography. The darkTheme flag picks the scheme and defaults to the system setting.
 */
package ru.brareren.muzloprovod.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Corner radii grow 8, 8, 12, 16 and 24 dp from extraSmall to extraLarge; AppActionButton uses
 * medium, so its corners are 12 dp.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(24.dp)
)

/**
 * Roles not listed keep darkColorScheme defaults, including error. Primary and secondary are both
 * Amber. primaryContainer is Amber at 20% alpha, so it is translucent rather than opaque.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Amber,
    onPrimary = Ink,
    primaryContainer = Amber.copy(alpha = 0.2f),
    onPrimaryContainer = Paper,
    secondary = Amber,
    onSecondary = Ink,
    secondaryContainer = PanelRaised,
    onSecondaryContainer = Paper,
    tertiary = DarkSuccess,
    background = Ink,
    onBackground = Paper,
    surface = Panel,
    onSurface = Paper,
    surfaceVariant = PanelRaised,
    onSurfaceVariant = Muted,
    outline = Muted.copy(alpha = 0.45f),
    surfaceDim = Ink,
    surfaceBright = PanelRaised,
    surfaceContainerLowest = Ink,
    surfaceContainerLow = Panel,
    surfaceContainer = Panel,
    surfaceContainerHigh = PanelRaised,
    surfaceContainerHighest = PanelRaised
)

/**
 * Fills the same roles as the dark scheme, but both container roles are the opaque
 * LightAmberContainer, and tertiary is LightSuccess.
 */
private val LightColorScheme = lightColorScheme(
    primary = LightAmber,
    onPrimary = LightOnAmber,
    primaryContainer = LightAmberContainer,
    onPrimaryContainer = LightOnAmberContainer,
    secondary = LightAmber,
    onSecondary = LightOnAmber,
    secondaryContainer = LightAmberContainer,
    onSecondaryContainer = LightOnAmberContainer,
    tertiary = LightSuccess,
    background = LightBackground,
    onBackground = Ink,
    surface = LightSurface,
    onSurface = Ink,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
    outline = LightOutline,
    surfaceDim = LightSurfaceDim,
    surfaceBright = LightSurface,
    surfaceContainerLowest = LightSurfaceContainerLowest,
    surfaceContainerLow = LightSurfaceContainerLow,
    surfaceContainer = LightSurfaceContainer,
    surfaceContainerHigh = LightSurfaceContainerHigh,
    surfaceContainerHighest = LightSurfaceContainerHighest
)

@Composable
fun MuzloprovodTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both schemes are top-level vals, so a mode switch selects between two existing objects
    // instead of rebuilding a scheme on each recomposition.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = AppShapes,
        typography = Typography,
        content = content
    )
}
