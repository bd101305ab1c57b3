/*
 * Draws one tappable list row from a Song and caller-supplied slots, in this order: leading
 * content, the cover with an optional overlay, the title and artist column, the duration, and the
 * trailing content. It keeps no state. isActive and isPaused come from the caller and change only
 * the row tint, the title colour and the overlay icon.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * One song in a list: optional leading slot, cover, title with its rating badge and artist, then
 * the trailing actions.
 * The active row is tinted, and its cover carries a playing or paused mark.
 */
@Composable
fun TrackRow(
    song: Song,
    coverUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
    isPaused: Boolean = false,
    trailing: @Composable () -> Unit = {},
) {
    // Active rows get the primary colour at 12% alpha; other rows use the plain background colour,
    // so the tint is the only row-wide highlight.
    val background = if (isActive) {
        MaterialTheme.colorScheme.primary.copy(alpha = .12f)
    } else {
        MaterialTheme.colorScheme.background
    }
    // Modifier order matters here. clip comes before background and clickable, so both the tint
    // and the ripple follow the small shape. padding comes last, so it sits inside the clickable
    // area.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clip(MaterialTheme.shapes.small)
            .background(background)
            .clickable(onClick = onClick)
            .padding(vertical = AppSpacing.xSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading slot gets no size or spacing from the row; callers size it themselves, as
        // the 48 dp drag handle does.
        leading?.invoke()
        Box(contentAlignment = Alignment.Center) {
            // The cover and the overlay share the 48 dp size and the small shape, so the scrim
            // lies exactly over the artwork.
            Artwork(song, coverUrl, Modifier.size(48.dp).clip(MaterialTheme.shapes.small))
            if (isActive) {
                // The overlay appears only on the active row; isPaused on its own shows nothing.
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(MaterialTheme.shapes.small)
                        .background(MaterialTheme.colorScheme.scrim.copy(alpha = .45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Pause marks a paused active track and GraphicEq a playing one; the icon is
                    // decorative and has no description.
                    Icon(
                        if (isPaused) Icons.Default.Pause else Icons.Default.GraphicEq,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
        Spacer(Modifier.width(AppSpacing.medium))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f, fill = false) lets a short title take only its own width, so the
                // badge sits right after it. A long title shrinks and is ellipsised, which keeps
                // the badge visible.
                Text(
                    song.title,
                    modifier = Modifier.weight(1f, fill = false),
                    color = if (isActive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                ManualRatingBadge(song)
            }
            Text(
                song.artist,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A zero or negative duration is hidden rather than shown as 0:00; for example, 215
        // seconds shows as 3:35.
        if (song.durationSeconds > 0) {
            Text(
                formatDuration(song.durationSeconds),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The trailing slot follows the duration with no spacing added by the row.
        trailing()
    }
}
