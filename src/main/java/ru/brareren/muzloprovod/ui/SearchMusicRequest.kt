/*
 * Runs one library search for a tab and pages through the client's results. After each page that
 * adds new items, it publishes the list built so far into the view model's UI state. Each call
 * carries a request number, and its results are dropped once model.searchRequest no longer matches
 * it or the selected account changes. For older runs to be ignored, a caller must change
 * searchRequest before starting a new search. Only the run that is still current writes
 * searchError or clears searchLoading.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.accountKey

internal suspend fun searchMusicRequest(
    term: String,
    tab: LibraryTab,
    model: AppViewModel,
    server: ServerProfile,
    request: Long
) {

        try {
            // Debounce non-empty queries while the user is typing
            if (term.isNotEmpty()) delay(300)
            if (tab == LibraryTab.Tracks) {
                // Keyed by id, this map keeps first-seen order and folds duplicates across pages
                // into one entry.
                val songs = linkedMapOf<String, Song>()
                var offset = 0
                while (true) {
                    val page = model.client.libraryPage(
                        server = server,
                        offset = offset,
                        unknownTitle = model.unknownTitle(),
                        unknownArtist = model.unknownArtist(),
                        query = term
                    )
                    // Drop results if a newer search started or the account changed
                    if (request != model.searchRequest) return
                    val currentServer = model._uiState.value.selectedServer
                    if (currentServer?.accountKey() != server.accountKey()) return
                    if (page.isEmpty()) break
                    val before = songs.size
                    page.forEach { songs[it.id] = it }
                    // Stops when a page adds no new ids, so a server that keeps repeating the same
                    // page cannot loop forever.
                    if (songs.size == before) break
                    // Offset grows by the raw page size, so 50 results with 2 repeats still
                    // advance it by 50.
                    offset += page.size
                    model._uiState.value = model._uiState.value.copy(
                        searchSongs = model.withFavoriteStates(songs.values)
                    )
                }
            } else {
                val albums = linkedMapOf<String, Album>()
                val artists = linkedMapOf<String, Artist>()
                var offset = 0
                while (true) {
                    // Only the active tab's endpoint is queried, and the other list stays empty.
                    val nextAlbums = if (tab == LibraryTab.Albums)
                        model.client.searchAlbums(server, term, offset) else emptyList()
                    val nextArtists = if (tab == LibraryTab.Artists)
                        model.client.searchArtists(server, term, offset) else emptyList()
                    if (request != model.searchRequest) return
                    val currentServer = model._uiState.value.selectedServer
                    if (currentServer?.accountKey() != server.accountKey()) return
                    val beforeItems = albums.size + artists.size
                    nextAlbums.forEach { albums[it.id] = it }
                    nextArtists.forEach { artists[it.id] = it }
                    // An empty response adds nothing and ends the loop here, so no separate empty
                    // check is needed.
                    if (albums.size + artists.size == beforeItems) break
                    offset += nextAlbums.size + nextArtists.size
                    model._uiState.value = model._uiState.value.copy(
                        browseAlbums = albums.values.toList(),
                        browseArtists = artists.values.toList()
                    )
                }
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            if (request == model.searchRequest) {
                model._uiState.value = model._uiState.value.copy(searchError = model.friendlyConnectionError(e))
            }
        } finally {
            // This also runs on early returns and on cancellation, and the guard stops a stale run
            // from clearing a newer search's loading flag.
            if (request == model.searchRequest) model._uiState.value = model._uiState.value.copy(searchLoading = false)
        }
}
