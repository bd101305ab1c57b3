/*
 * Prepares a track share through the view model and opens it when one comes back. Errors are
 * reported, and the sharing flag is always reset afterwards.
 */
package ru.brareren.muzloprovod.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.Song

internal suspend fun shareTrack(
    viewModel: AppViewModel,
    song: Song,
    lifetime: ShareLifetime?,
    context: Context,
    sharing: MutableState<Boolean>,
) {
    try {
        // Here the lifetime may be null, unlike in the collection version, and a null result opens
        // nothing.
        viewModel.prepareTrackShare(song, lifetime)?.let { share ->
            context.openTrackShare(share)
        }
    } catch (error: CancellationException) {
        // Passes cancellation on so it is not caught by the general handler below.
        throw error
    } catch (_: Exception) {
        viewModel.reportShareError()
    } finally {
        sharing.value = false
    }
}
