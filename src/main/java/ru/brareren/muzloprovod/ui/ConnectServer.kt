/*
 * Pings the server when asked, saves the profile, and resets the loaded library, playback and
 * caches when the account in view changes. It then updates UI state, schedules scrobbling and
 * reloads the library.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import ru.brareren.muzloprovod.data.ScrobbleWorker
import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.connectServer(needsCheck: Boolean, server: ServerProfile, existing: ServerProfile?) {
    try {
        // If ping throws, nothing is saved and the catch below reports the error.
        if (needsCheck) client.ping(server)
        // Only a new profile (existing null) is saved as the selected one.
        val servers = withContext(Dispatchers.IO) { store.save(server, select = existing == null) }
        // A new server, or a re-checked one that is the selected one, invalidates the loaded library
        val accountChanged = existing == null || (needsCheck && _uiState.value.selectedServerId == server.id)
        if (accountChanged) {
            // Old-account work and caches are dropped before the library state is reset.
            detailJob?.cancel()
            detailHistory.clear()
            playback.clear()
            coverUrlCache.clear()
            resetLibraryState()
        }
        _uiState.update {
            it.copy(
                servers = servers,
                selectedServerId = if (existing == null) server.id else it.selectedServerId,
                screen = if (existing == null) Screen.Home else it.screen,
                connectionInProgress = false,
                connectionError = null,
                connectionSavedRevision = it.connectionSavedRevision + 1,
            )
        }
        ScrobbleWorker.schedule(getApplication())
        // Runs after the state update, so a new profile is already selected here.
        if (accountChanged) loadLibrary(server)
    } catch (error: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of showing a connection error.
        throw error
    } catch (error: Exception) {
        _uiState.update { it.copy(connectionInProgress = false, connectionError = friendlyConnectionError(error)) }
    }
}
