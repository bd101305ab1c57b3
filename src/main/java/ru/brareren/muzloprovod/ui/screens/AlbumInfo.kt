/*
 * Renders an album header as a column: a bold title of up to three lines, an optional artist line,
 * and a subtitle made of the localized track count and an optional duration. The artist line
 * appears only when artistName is non-null. It is a tappable button that passes the Artist to
 * onArtist when an Artist object exists, and plain muted text otherwise. albumDurationLabel is
 * composable because it reads string resources, so it can only run during composition, as it does
 * here when the subtitle is built.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.ui.theme.AppSpacing

// The album header: the title, the artist line
// and the track count with the total duration, plus the helper that formats
// a duration in seconds into a readable label.
@Composable
internal fun AlbumInfo(
    name: String,
    artist: Artist?,
    artistName: String?,
    trackCount: Int,
    durationSeconds: Long?,
    onArtist: (Artist) -> Unit,
    textAlign: TextAlign,
    modifier: Modifier,
) {
    // Only TextAlign.Center centers the children horizontally; every other alignment, including
    // End, puts them at the start edge.
    val horizontal =
        if (textAlign == TextAlign.Center) Alignment.CenterHorizontally else Alignment.Start
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = horizontal,
    ) {
        Text(
            text = name,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = textAlign,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
        if (artistName != null) {
            if (artist != null) {
                // The 48 dp minimum height gives the button a tall tap area, and zero content
                // padding lets the name line up with the title text.
                TextButton(
                    onClick = { onArtist(artist) },
                    modifier = Modifier.heightIn(min = 48.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text(
                        text = artistName,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
            } else {
                // Without an Artist the name is not clickable; it uses the onSurfaceVariant color,
                // and a small top padding replaces the button's minimum height.
                Text(
                    text = artistName,
                    modifier = Modifier.padding(top = AppSpacing.small),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Subtitle: track count and total duration joined by " · "; the
        // duration part is omitted when durationSeconds is null.
        val meta =
            listOfNotNull(
                stringResource(R.string.track_count, trackCount),
                durationSeconds?.let { albumDurationLabel(it) },
            ).joinToString(" · ")
        Text(
            text = meta,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = textAlign,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
internal fun albumDurationLabel(totalSeconds: Long): String {
    // Durations under a minute use the seconds form; for example, 45 gives the seconds label with
    // 45.
    if (totalSeconds < 60L) {
        return stringResource(R.string.album_duration_seconds, totalSeconds)
    }
    // Seconds are truncated to whole minutes: 3725 s gives 62 minutes, so hours is 1 and minutes
    // is 2, and the leftover 5 seconds are dropped.
    val totalMinutes = totalSeconds / 60L
    val hours = totalMinutes / 60L
    val minutes = totalMinutes % 60L
    // Below an hour, totalMinutes equals minutes; for example, 600 s falls through to the minutes
    // form with 10.
    return if (hours > 0L) {
        stringResource(R.string.album_duration_hours_minutes, hours, minutes)
    } else {
        stringResource(R.string.album_duration_minutes, totalMinutes)
    }
}
