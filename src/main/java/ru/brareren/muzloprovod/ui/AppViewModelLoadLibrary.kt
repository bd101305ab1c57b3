/*
 * Loads a library for one server: it reads any startup resume queue, refreshes a local source with
 * retries, then reads the cached library, saved favourite order and resume queue on the IO
 * dispatcher. For Navidrome the server's play queue is merged with the local one. State is
 * published only while the selected account and request still match. The cache is then shown if
 * nothing is on screen, fresh loads run, and the cache is saved after them.
 */
package ru.brareren.muzloprovod.ui

import android.os.SystemClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey

internal suspend fun AppViewModel.runLibraryLoad(
    autoResume: Boolean,
    server: ServerProfile,
    request: Long
) {
    val autoResumeQueue = if (autoResume) {
        withContext(Dispatchers.IO) { loadStartupResume(server) }
    } else {
        null
    }
    val localRefreshError =
        if (server.type == SourceType.Local) {
            val localRefreshDeadline = SystemClock.elapsedRealtime() + 30_000L
            var error: Exception? = null
            // Retry while a queue that was playing waits to be resumed and the deadline has not passed
            while (true) {
                try {
                    client.refreshLocal(server)
                    error = null
                    break
                } catch (failure: CancellationException) {
                    // Rethrown so the general catch below does not swallow coroutine cancellation.
                    throw failure
                } catch (failure: Exception) {
                    if (autoResumeQueue?.wasPlaying == true &&
                        server.baseUrl.isNotBlank() &&
                        SystemClock.elapsedRealtime() < localRefreshDeadline
                    ) {
                        delay(2_000)
                    } else {
                        error = failure
                        break
                    }
                }
            }
            error
        } else {
            null
        }
    if (localRefreshError != null) {
        // A newer load may have changed libraryRequest; a stale request must not wipe its results.
        if (request == libraryRequest) {
            _uiState.value = _uiState.value.copy(
                songs = emptyList(),
                favorites = emptyList(),
                favoritesLoaded = false,
                newestAlbums = emptyList(),
                recentAlbums = emptyList(),
                libraryLoading = false,
                libraryError = friendlyConnectionError(localRefreshError)
            )
        }
        return
    }
    // Local sources get no cached library, so the screen fills only from the fresh loads.
    val cached = if (server.type == SourceType.Local) null else withContext(Dispatchers.IO) { loadCachedLibrary(server) }
    val restoredFavoriteOrder = withContext(Dispatchers.IO) { loadSavedFavoriteOrder(server) }
    val resumeQueue = autoResumeQueue ?: withContext(Dispatchers.IO) { loadLocalResume(server) }
    var resolvedResumeQueue = resumeQueue
    if (server.type == SourceType.Navidrome) {
        try {
            val remoteResumeQueue = client.playQueue(server, unknownTitle(), unknownArtist())
            // Example: local queue on track A at 40000 ms and playing, server on A at 12000 ms:
            // merged keeps 40000 ms and plays. If the server is on track B, its own position is
            // used and playback stays stopped.
            val sameTrack = remoteResumeQueue?.currentSong?.id == resumeQueue?.currentSong?.id
            val mergedResumeQueue = remoteResumeQueue?.copy(
                positionMs = if (sameTrack && resumeQueue != null) resumeQueue.positionMs else remoteResumeQueue.positionMs,
                wasPlaying = sameTrack && resumeQueue?.wasPlaying == true
            )
            withContext(Dispatchers.IO) { updateResume(mergedResumeQueue, server) }
            resolvedResumeQueue = mergedResumeQueue
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Keep the locally saved queue when the server queue can't be read
        }
    }
    // The user may have switched accounts during the awaits above; results for the old one are
    // dropped.
    if (_uiState.value.selectedServer?.accountKey() != server.accountKey()) return
    favoriteOrderIds = restoredFavoriteOrder
    _uiState.value = _uiState.value.copy(
        // Favourites that Home's refresh loaded before the saved order was read take that order.
        favorites = _uiState.value.favorites.withFavoriteOrder(favoriteOrderIds),
        savedQueue = resolvedResumeQueue
    )
    if (autoResume && resolvedResumeQueue?.wasPlaying == true) {
        val orderedSongs = withFavoriteStates(resolvedResumeQueue.songs)
        orderedSongs.getOrNull(resolvedResumeQueue.currentIndex)?.let { song ->
            playback.resumeIfIdle(server, orderedSongs, song, resolvedResumeQueue.resumePositionMs)
        }
    }
    // Cached data is only a placeholder; songs already shown from an earlier load are not
    // overwritten.
    val shouldShowCachedLibrary = _uiState.value.songs.isEmpty()
    if (shouldShowCachedLibrary && cached != null) {
        _uiState.value = _uiState.value.copy(
                songs = cached.songs,
                favorites = cached.favorites.withFavoriteOrder(favoriteOrderIds),
                favoritesLoaded = cached.favoritesLoaded,
                newestAlbums = cached.newestAlbums,
                recentAlbums = cached.recentAlbums
            )
        refreshForgotten()
    }

    refreshFavorites()
    // supervisorScope returns only when every coroutine started in it ends, and one failure does
    // not cancel the others, so saveCache sees the finished loads.
    supervisorScope { launchLibraryLoads(this, server, request) }

    saveCache(server)
    // On a local source the search is run again so a non-Tracks tab or an active query shows the
    // refreshed library.
    if (
        server.type == SourceType.Local &&
        request == libraryRequest &&
        (
            _uiState.value.libraryTab != LibraryTab.Tracks ||
                _uiState.value.searchQuery.isNotBlank()
        )
    ) {
        searchMusic(_uiState.value.searchQuery)
    }
}
