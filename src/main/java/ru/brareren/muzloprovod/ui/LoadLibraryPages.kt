/*
 * Pages through the server's song library, merging pages by song id and publishing the growing
 * list after each page and once more at the end. Failures become a library error, and
 * libraryLoading is cleared only when the request still matches.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song

internal suspend fun AppViewModel.loadLibraryPages(server: ServerProfile, request: Long) {
    try {
        // Insertion order is kept and a repeated id replaces the stored song without moving it.
        val songsById = linkedMapOf<String, Song>()
        var offset = 0
        var songs = client.libraryPage(server, offset, unknownTitle(), unknownArtist())
        while (songs.isNotEmpty()) {
            val previousSize = songsById.size
            songs.forEach { song -> songsById[song.id] = song }
            // Stop paging once a page adds no new songs.
            if (songsById.size == previousSize) break
            // For example, a first page of 50 songs moves the offset from 0 to 50.
            offset += songs.size
            _uiState.value = _uiState.value.copy(songs = withFavoriteStates(songsById.values))
            refreshForgotten()
            songs = client.libraryPage(server, offset, unknownTitle(), unknownArtist())
        }
        _uiState.value = _uiState.value.copy(songs = withFavoriteStates(songsById.values))
        refreshForgotten()
    } catch (cancelled: CancellationException) {
        // Rethrown so the catch-all below cannot swallow coroutine cancellation.
        throw cancelled
    } catch (error: Exception) {
        _uiState.value = _uiState.value.copy(libraryError = friendlyConnectionError(error))
    } finally {
        if (request == libraryRequest) {
            _uiState.value = _uiState.value.copy(libraryLoading = false)
        }
    }
}
