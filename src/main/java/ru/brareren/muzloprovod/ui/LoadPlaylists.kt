/*
 * Loads the server's playlists into the UI state. Each state write, whether data, error or
 * clearing playlistsLoading, happens only while request still equals libraryRequest, so an
 * outdated request changes nothing.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.loadPlaylists(server: ServerProfile, request: Long) {
    try {
        val playlists = client.playlists(server)
        if (request == libraryRequest) {
            _uiState.value = _uiState.value.copy(playlists = playlists)
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: java.lang.Exception) {
        if (request == libraryRequest) {
            _uiState.value = _uiState.value.copy(playlistsError = friendlyConnectionError(error))
        }
    } finally {
        if (request == libraryRequest) {
            _uiState.value = _uiState.value.copy(playlistsLoading = false)
        }
    }
}
