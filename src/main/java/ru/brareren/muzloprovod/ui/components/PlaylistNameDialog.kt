/*
 * Shows a stateless name dialog: the text lives with the caller, which gets each edit through
 * onNameChange and sets loading while the create runs. While loading is true, every way out is
 * blocked. Outside taps and back presses are ignored, the field and both buttons are disabled, and
 * a spinner appears under the field.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton

/** Dialog asking for a playlist name; the caller owns the name and creates the playlist. */
@Composable
fun PlaylistNameDialog(
    title: String,
    name: String,
    loading: Boolean,
    onNameChange: (String) -> Unit,
    onCreate: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Dropping the request while loading means onDismiss is not called, so the caller is not asked
    // to close the dialog in the middle of a create.
    AlertDialog(
        onDismissRequest = { if (!loading) onDismiss() },
        title = { Text(title) },
        text = {
            Column {
                OutlinedTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = { Text(stringResource(R.string.playlist_name)) },
                    singleLine = true,
                    enabled = !loading,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (loading) CircularProgressIndicator()
            }
        },
        confirmButton = {
            AppActionButton(onClick = onCreate, role = ActionRole.Primary, enabled = name.isNotBlank() && !loading) {
                // Create is disabled for an empty or whitespace-only name such as "   ". The check
                // is only isNotBlank, so a name with spaces around its text is not trimmed here.
                Text(stringResource(R.string.create))
            }
        },
        dismissButton = {
            AppActionButton(onClick = onDismiss, role = ActionRole.Quiet, enabled = !loading) {
                Text(stringResource(R.string.cancel))
            }
        },
    )
}
