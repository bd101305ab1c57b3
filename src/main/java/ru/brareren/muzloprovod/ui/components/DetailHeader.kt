/*
 * Lays out the header of a nested screen as one row with a 64 dp minimum height. The back button
 * is on the left, a weighted text column takes the remaining width, and the caller's actions are
 * on the right. The header holds no state, so the caller owns all behaviour through onBack and the
 * actions slot. textAlign applies to both title and subtitle, and it aligns them within the text
 * column rather than across the whole row.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R

/**
 * Header of a nested screen: back button, title with an optional subtitle, and the screen's
 * actions at the end.
 */
@Composable
fun DetailHeader(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    textAlign: TextAlign = TextAlign.Start,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The 64 dp is only a minimum, so the title row keeps a steady height while a two-line
    // subtitle can still make the header taller.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
        }
        // weight(1f) measures the texts after the back button and the actions. A long title is
        // then cut with an ellipsis instead of pushing the actions off screen.
        Column(Modifier.weight(1f)) {
            // fillMaxWidth gives the text the full column width, which is what lets textAlign
            // centre or end-align it.
            Text(
                title,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = textAlign,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A blank subtitle takes no line, so the title stays centred in the header.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    subtitle,
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = textAlign,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The actions run in RowScope, so callers can use weight or align on their own items; they
        // come after the weighted column and so sit at the end of the row.
        actions()
    }
}
