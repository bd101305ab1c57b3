package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.playback.PlaybackState

/** The child-mode message of the player with a retry of the rating check; nothing without one. */
@Composable
fun ContentFilterStatus(
    playback: PlaybackState,
    onRetry: () -> Unit,
) {
    // With no message there is nothing to show.
    val message = playback.contentFilterMessage ?: return
    // A message left over while the filter is off stays hidden.
    if (!playback.contentFilterEnabled) return
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            message,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
        // onRetry is passed straight through; the button has no busy or disabled state.
        TextButton(onClick = onRetry) { Text(stringResource(R.string.safe_content_retry)) }
    }
}
