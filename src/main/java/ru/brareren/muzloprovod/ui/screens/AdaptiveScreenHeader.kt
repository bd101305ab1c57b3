package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * Title of a top-level screen with an optional subtitle; the title wraps to two lines at large font
 * scales instead of being cut.
 */
@Composable
internal fun AdaptiveScreenHeader(title: String, subtitle: String? = null) {
    Column(Modifier.padding(vertical = AppSpacing.large)) {
        // Two lines at most, so a title that still does not fit ends in an ellipsis.
        Text(
            title,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // A null subtitle drops the row. A given subtitle has no line limit and wraps freely.
        subtitle?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
