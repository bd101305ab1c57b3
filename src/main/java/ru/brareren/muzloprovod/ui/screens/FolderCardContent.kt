/*
 * Draws the body of a folder card as one row: a tinted folder icon, then a column with the
 * folder's display name and a track count. The name is only the part of folderPath after the last
 * '/'. The count is the size of whatever songs list the caller passes, so the card counts exactly
 * the tracks it was handed.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/** A subfolder card: the folder's own name and how many tracks lie below it. */
@Composable
internal fun FolderCardContent(folderPath: String, songs: List<Song>) {
    Row(
        Modifier.fillMaxWidth().padding(AppSpacing.large),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Folder, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        // The spacer keeps a medium gap between the icon and the text column whatever the text
        // length.
        Spacer(Modifier.width(AppSpacing.medium))
        // Weight 1 gives the text column all the width left after the icon and spacer, so a long
        // name is cut by the ellipsis instead of widening the row.
        Column(Modifier.weight(1f)) {
            // Example: "Music/Rock" shows "Rock", and a path without '/' shows whole.
            // "Music/Rock/" or an empty path leaves a blank segment, so the unknown-folder string
            // is shown instead.
            Text(
                folderPath.substringAfterLast('/').ifBlank { stringResource(R.string.unknown_folder) },
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                stringResource(R.string.track_count, songs.size),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
