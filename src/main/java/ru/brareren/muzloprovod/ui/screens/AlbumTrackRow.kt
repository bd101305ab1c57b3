/*
 * Renders a single album track as a clickable row holding the track number, the title with an
 * optional artist line, the duration, and the favorite and track action buttons, followed by an
 * indented divider. Every user action is passed up through the callback parameters; the row keeps
 * no state of its own. The color from manualRatingColor does two jobs: it tints the number and it
 * selects a string resource. trackRowSemantics joins that string with the number to form the
 * number's accessibility description.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.components.FavoriteButton
import ru.brareren.muzloprovod.ui.components.TrackActions
import ru.brareren.muzloprovod.ui.components.formatDuration
import ru.brareren.muzloprovod.ui.components.manualRatingColor
import ru.brareren.muzloprovod.ui.theme.AppSpacing

// Draws one row of an album's track list.
@Composable
internal fun AlbumTrackRow(
    song: Song,
    position: Int,
    albumArtistName: String?,
    isActive: Boolean,
    favoriteEnabled: Boolean,
    onClick: () -> Unit,
    onFavorite: () -> Unit,
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
    onAddToPlaylist: (() -> Unit)?,
    onStartRadio: () -> Unit,
) {
    // The song's own track number wins only when it is positive; otherwise the row uses its
    // one-based list position. For example, trackNumber 3 gives "03", a null or 0 at position 0
    // gives "01", and 123 stays "123" because padStart never shortens.
    val number = (song.trackNumber?.takeIf { it > 0 } ?: (position + 1))
        .toString().padStart(2, '0')
    val manualColor = manualRatingColor(song)
    val safeColor = MaterialTheme.colorScheme.tertiary
    val explicitColor = MaterialTheme.colorScheme.error
    // The string is picked by comparing the rating color with theme colors: tertiary selects
    // meta_mark_safe, error selects meta_mark_explicit, null selects meta_reset, and any other
    // color selects meta_loading.
    val accessibilityMeta = stringResource(
        if (manualColor == safeColor) R.string.meta_mark_safe
        else if (manualColor == explicitColor) R.string.meta_mark_explicit else if (manualColor == null) R.string.meta_reset else R.string.meta_loading,
    )
    // The artist line shows only when the artist is non-blank and differs from the album artist,
    // ignoring case. Artist "Foo" under album artist "foo" is hidden, but it shows when the album
    // artist is null or blank.
    val showAlbumArtist = song.artist.isNotBlank() && (albumArtistName.isNullOrBlank() || !song.artist.equals(albumArtistName, ignoreCase = true))
    // Keyed on number and accessibilityMeta, so the same lambda instance is reused across
    // recompositions until either value changes.
    val accessibilityInfo = remember(number, accessibilityMeta) {
        { semantics: SemanticsPropertyReceiver -> trackRowSemantics(number, accessibilityMeta, semantics) }
    }
    val rowBackground = if (isActive) {
        MaterialTheme.colorScheme.primary.copy(alpha = .12f)
    } else {
        MaterialTheme.colorScheme.background
    }

    Column {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp)
                .background(rowBackground)
                .clickable(onClick = onClick)
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The number cell is 40.dp wide and falls back to onSurface when there is no rating
            // color; its semantics do not merge descendants.
            Text(
                number,
                Modifier
                    .width(40.dp)
                    .semantics(false, accessibilityInfo),
                color = manualColor ?: MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Column(
                Modifier
                    .weight(1f)
                    .padding(end = AppSpacing.small),
            ) {
                Text(
                    song.title,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (showAlbumArtist) {
                    Text(
                        song.artist,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Without a positive duration, a 44.dp spacer fills the same minimum width, so the
            // buttons stay aligned with rows that do show a time.
            if (song.durationSeconds > 0) {
                Text(
                    formatDuration(song.durationSeconds),
                    Modifier.widthIn(min = 44.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                )
            } else {
                Spacer(Modifier.width(44.dp))
            }
            FavoriteButton(song, favoriteEnabled, onFavorite)
            TrackActions(onPlayNext, onAddToQueue, onAddToPlaylist, song = song, onStartRadio = onStartRadio)
        }

        // The 40.dp start inset matches the number column, so the divider begins under the title
        // rather than under the number.
        HorizontalDivider(
            modifier = Modifier.padding(start = 40.dp),
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.65f),
        )
    }
}

private fun trackRowSemantics(
    number: String,
    accessibilityMeta: String,
    semantics: SemanticsPropertyReceiver,
) {
    // The result is the number, a space, then the rating string, for example "03 " followed by the
    // meta_mark_safe text.
    semantics.contentDescription = "$number $accessibilityMeta"
}
