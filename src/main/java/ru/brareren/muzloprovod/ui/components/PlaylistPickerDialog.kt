/*
 * Lists the given playlists as full-width buttons in a scrolling column, below any spinner, error
 * text or empty hint. Choosing one hands that playlist to onSelect, and the confirm button asks
 * the caller to start a new one through onCreate. The dialog keeps no state of its own. loading
 * only adds the spinner and holds back the empty hint, while mutationInProgress also disables the
 * playlist buttons and the create button.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * Picks the playlist a song goes to, or starts a new one. Choices are disabled while a playlist
 * change is running.
 */
@Composable
fun PlaylistPickerDialog(
    playlists: List<Playlist>,
    loading: Boolean,
    error: String?,
    mutationInProgress: Boolean,
    onDismiss: () -> Unit,
    onSelect: (Playlist) -> Unit,
    onCreate: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.choose_playlist)) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                // One spinner serves both flags, so it shows whether the list is loading or a
                // change is running.
                if (loading || mutationInProgress) CircularProgressIndicator()
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The empty hint needs an empty list, no loading and no error. During loading or
                // after an error, an empty list shows only the spinner or the error text.
                if (playlists.isEmpty() && !loading && error == null) {
                    Text(stringResource(R.string.playlist_picker_empty), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // Playlist buttons are drawn whenever the list is non-empty, even while loading is
                // true or an error is shown.
                playlists.forEach { playlist ->
                    AppActionButton(
                        onClick = { onSelect(playlist) },
                        role = ActionRole.Secondary,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !mutationInProgress,
                    ) {
                        Text(playlist.name)
                    }
                }
            }
        },
        confirmButton = {
            AppActionButton(onClick = onCreate, role = ActionRole.Primary, enabled = !mutationInProgress) {
                Text(stringResource(R.string.create_playlist))
            }
        },
        dismissButton = {
            AppActionButton(onClick = onDismiss, role = ActionRole.Quiet) {
                // Cancel has no enabled flag, and onDismissRequest is not guarded either, so the
                // dialog can be closed even while a change is running.
                Text(stringResource(R.string.cancel))
            }
        },
    )
}
