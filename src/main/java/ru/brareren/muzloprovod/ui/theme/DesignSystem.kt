/*
 * Provides one button whose Material variant is chosen by an ActionRole, so callers state the
 * intent instead of picking a component. Every branch gets the same onClick, height-floored
 * modifier, enabled flag, shape and content. Only Destructive overrides the colors.
 */
package ru.brareren.muzloprovod.ui.theme

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Action button styled according to [role], at least [minHeight] tall and
 * using the theme's medium shape.
 */
@Composable
fun AppActionButton(
    onClick: () -> Unit,
    role: ActionRole,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    minHeight: Dp = 48.dp,
    content: @Composable RowScope.() -> Unit
) {
    // heightIn sets only a floor, so taller content still grows the button; with the default, a
    // 40.dp-tall button becomes 48.dp.
    val sized = modifier.heightIn(min = minHeight)
    val shape = MaterialTheme.shapes.medium
    when (role) {
        // The positional arguments follow Material3's onClick, modifier, enabled, shape order, so
        // the parameter order here has to stay in sync with that.
        ActionRole.Primary -> Button(onClick, sized, enabled, shape, content = content)
        ActionRole.Secondary -> OutlinedButton(onClick, sized, enabled, shape, content = content)
        ActionRole.Quiet -> TextButton(onClick, sized, enabled, shape, content = content)
        // Uses the filled Button with the scheme's error and onError colors, so the destructive
        // look follows the light or dark scheme.
        ActionRole.Destructive -> Button(
            onClick = onClick,
            modifier = sized,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.error,
                contentColor = MaterialTheme.colorScheme.onError
            ),
            content = content
        )
    }
}
