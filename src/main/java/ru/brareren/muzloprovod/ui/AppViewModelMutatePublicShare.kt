/*
 * Revokes or extends a public share on the server, then updates the cached share list and posts a
 * success or failure message. Every UI update first checks that the affected server is still the
 * selected one, by comparing account keys. A result that arrives after a server switch therefore
 * leaves the other server's state alone. The finally block always clears the mutation-in-progress
 * flags for the selected server.
 */
package ru.brareren.muzloprovod.ui

import android.app.Application
import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.accountKey

// A null lifetime revokes the share; otherwise its expiration is extended.
internal suspend fun AppViewModel.mutatePublicShare(lifetime: ShareLifetime?, server: ServerProfile, share: PublicShare) {
    // A null lifetime yields null here, which selects deletion below and filtering the share out
    // of the list.
    val newExpiration = lifetime?.expiresAt(System.currentTimeMillis())
    try {
        if (newExpiration == null) shareClient.deleteShare(server, share.id) else shareClient.updateShare(server, share, newExpiration)
        if (isSelectedServer(server)) _uiState.value = _uiState.value.copy(
            publicShares = if (newExpiration == null) _uiState.value.publicShares.filterNot { it.id == share.id } else _uiState.value.publicShares.map { if (it.id == share.id) it.copy(expiresAtMs = newExpiration) else it },
            actionMessage = getApplication<Application>().getString(if (newExpiration == null) R.string.public_share_revoked else R.string.public_share_extended),
        )
    } catch (error: CancellationException) {
        // Cancellation is rethrown so that the coroutine still stops and is not reported as a
        // failed update.
        throw error
    } catch (_: Exception) {
        if (isSelectedServer(server)) {
            _uiState.value = _uiState.value.copy(
                actionError = getApplication<Application>().getString(R.string.public_share_update_failed),
            )
        }
    } finally {
        if (isSelectedServer(server)) {
            _uiState.value = _uiState.value.copy(publicShareMutation = false, publicShareMutationId = null)
        }
    }
}

private fun AppViewModel.isSelectedServer(server: ServerProfile) =
    _uiState.value.selectedServer?.accountKey() == server.accountKey()
