/*
 * Fetches one album list for the server and stores it in the UI state, turning any failure into a
 * friendly library error.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.loadAlbumList(server: ServerProfile, type: String) {
    try {
        val albums = client.albumList(server, type)
        // Only the exact type "newest" fills newestAlbums; any other type fills recentAlbums.
        _uiState.value = if (type == "newest") {
            _uiState.value.copy(newestAlbums = albums)
        } else {
            _uiState.value.copy(recentAlbums = albums)
        }
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (error: java.lang.Exception) {
        _uiState.value = _uiState.value.copy(libraryError = friendlyConnectionError(error))
    }
}
