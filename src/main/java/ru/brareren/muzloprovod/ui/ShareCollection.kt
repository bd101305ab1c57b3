/*
 * Asks the view model to prepare a share for a collection with the given lifetime and opens it in
 * the context when one is returned. Failures go to the view model's error report, and the caller's
 * sharing flag is cleared at the end.
 */
package ru.brareren.muzloprovod.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.ShareRequest

internal suspend fun shareCollection(
    viewModel: AppViewModel,
    request: ShareRequest,
    lifetime: ShareLifetime,
    context: Context,
    sharing: MutableState<Boolean>,
) {
    try {
        viewModel.prepareCollectionShare(request, lifetime)?.let { share ->
            context.openTrackShare(share)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (_: Exception) {
        viewModel.reportShareError()
    } finally {
        // Runs after success, a null share, a failure or a cancellation, so the sharing flag is
        // never left set.
        sharing.value = false
    }
}
