/*
 * Shows a short undo snackbar after the queue is cleared. The caller's coroutine stays suspended
 * until the snackbar times out, is replaced, or its action is tapped.
 */
package ru.brareren.muzloprovod.ui

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import ru.brareren.muzloprovod.R

/** Snackbar for the queue clear: runs `undo` when its action is tapped. */
internal suspend fun showQueueClearedSnackbar(
    snackbar: SnackbarHostState,
    context: Context,
    undo: () -> Unit,
) {
    // Only ActionPerformed triggers undo. A timeout or a newer snackbar yields Dismissed, and the
    // queue stays cleared.
    if (
        snackbar.showSnackbar(
            message = context.getString(R.string.queue_cleared),
            actionLabel = context.getString(R.string.undo),
            withDismissAction = false,
            duration = SnackbarDuration.Short,
        ) == SnackbarResult.ActionPerformed
    ) {
        undo()
    }
}
