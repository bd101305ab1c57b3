/*
 * Lays out the body of a genre card: the genre name on top, then its track count and album count
 * as two muted lines below. The name row takes all spare height, so the two count lines sit at the
 * bottom of whatever space the card gives.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Genre

internal class GenreCardContent(
    private val genre: Genre
) {
    /**
     * Declared as an extension on ColumnScope, so it can only be called inside a Column; the inner
     * Column fills the space it gets and insets its content by 16dp on every side.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) makes the name take all leftover height and pushes the count lines down;
            // a long name shows at most two lines and is then cut with an ellipsis.
            Text(
                text = genre.name,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // The song count is formatted through the track_count string resource on one line.
            Text(
                text = stringResource(R.string.track_count, genre.songCount),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // This line matches the track count but uses the smaller bodySmall style, so the album
            // count is the least prominent line.
            Text(
                text = stringResource(R.string.album_count, genre.albumCount),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
