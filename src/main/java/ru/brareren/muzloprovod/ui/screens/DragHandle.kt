/*
 * Shows a drag-handle icon in a 48 dp box. The caller's modifier, which carries the drag handling,
 * is applied before the size, so the whole box is the grab area.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Grip that starts dragging a playlist row; [modifier] carries the drag handling. */
@Composable
internal fun DragHandle(modifier: Modifier, songTitle: String) {
    Box(modifier.size(48.dp), contentAlignment = Alignment.Center) {
        // The song title serves as the content description, so a screen reader says which row the
        // handle belongs to.
        Icon(
            Icons.Default.DragHandle,
            contentDescription = songTitle,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
