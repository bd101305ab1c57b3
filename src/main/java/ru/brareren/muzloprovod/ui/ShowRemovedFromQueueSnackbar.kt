/*
 * Shows a short undo snackbar after an item leaves the queue. Because showSnackbar suspends, this
 * function must be called from a coroutine and returns only when the snackbar ends.
 */
package ru.brareren.muzloprovod.ui

import android.content.Context

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import ru.brareren.muzloprovod.R

/** Snackbar for a queue removal: runs `undo` when its action is tapped. */
internal suspend fun showRemovedFromQueueSnackbar(
    snackbar: SnackbarHostState,
    context: Context,
    undo: () -> Unit,
) {
    // With withDismissAction set to false there is no close button, so the snackbar ends by
    // timeout, by replacement, or by its undo action.
    if (
        snackbar.showSnackbar(
            message = context.getString(R.string.removed_from_queue),
            actionLabel = context.getString(R.string.undo),
            withDismissAction = false,
            duration = SnackbarDuration.Short,
        ) == SnackbarResult.ActionPerformed
    ) {
        // Runs on the caller's coroutine, right after showSnackbar returns ActionPerformed.
        undo()
    }
}
