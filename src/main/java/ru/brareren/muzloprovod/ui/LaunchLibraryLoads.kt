package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SourceType

/**
 * Only the genre coroutine's Job is returned, so cancelling it leaves the primary, list and
 * Navidrome loads running.
 */
internal fun AppViewModel.launchLibraryLoads(scope: CoroutineScope, server: ServerProfile, request: Long): Job {
    // Each load runs in its own coroutine and commits to the
    // state independently, whichever resolves first.
    scope.launch { loadLibraryPages(server, request) }
    listOf("newest", "recent").forEach { listName ->
        scope.launch { loadAlbumList(server, listName) }
    }
    if (server.type == SourceType.Navidrome) {
        scope.launch { loadPlaylists(server, request) }
    }
    // Genres get their own launch and are only applied while
    // this load request is still the current one.
    return scope.launch {
        try {
            val loadedGenres = client.genres(server)
            // A newer request changes libraryRequest, so genres from a superseded load are dropped
            // instead of overwriting fresher state.
            if (request == libraryRequest) {
                _uiState.value = _uiState.value.copy(genres = loadedGenres)
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; only other failures are
            // swallowed below.
            throw cause
        } catch (_: Exception) {
            // A failed genre load leaves the current state unchanged.
        }
    }
}
