/*
 * Fetches the content for one detail screen from the server and writes it into the view model's UI
 * state, with the branch chosen by the kind of detail target. Each successful branch sets
 * detailLoading to false. The genre branch also publishes songs after every page, so the list
 * fills in while paging continues. Lyrics go through the view model's cache, keyed by account and
 * song. Any failure other than cancellation becomes detailError, and loading is cleared.
 */
package ru.brareren.muzloprovod.ui

import android.app.Application
import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.accountKey

internal suspend fun loadDetailContent(target: DetailTarget, model: AppViewModel, server: ServerProfile) {
    try {
        val client = model.client
        when (target) {
            is DetailTarget.Playlist -> {
                val loaded = client.playlistSongs(server, target.id, model.unknownTitle(), model.unknownArtist())
                model._uiState.value = model._uiState.value.copy(
                    detailLoading = false,
                    detailSongs = model.withFavoriteStates(loaded),
                )
            }
            is DetailTarget.Album -> {
                val (album, loaded) = client.albumDetails(
                    server,
                    target.id,
                    model.getApplication<Application>().getString(R.string.unknown_title),
                    model.getApplication<Application>().getString(R.string.unknown_artist),
                )
                // The album details call also returns release types, which are copied onto the
                // target so the state holds the richer target alongside the songs.
                val enrichedAlbum = target.copy(releaseTypes = album.releaseTypes)
                model._uiState.value = model._uiState.value.copy(
                    detailTarget = enrichedAlbum,
                    detailLoading = false,
                    detailSongs = model.withFavoriteStates(loaded),
                )
            }
            is DetailTarget.Artist -> {
                val albums = client.artistAlbums(server, target.id)
                // Artist songs are not fetched; they are gathered from the songs already in state,
                // the favorites and the playback queue, and deduplicated by id so the first
                // occurrence wins. A song is kept if one of its artist ids matches the target, or,
                // when it has no artist list, if its artist name matches the target name
                // case-insensitively.
                val localSongs = (
                    model._uiState.value.songs +
                        model._uiState.value.favorites +
                        model.playback.state.value.queue
                    ).distinctBy { it.id }
                    .filter { song ->
                        song.artists.any { it.id == target.id } ||
                            (song.artists.isEmpty() && song.artist.equals(target.name, ignoreCase = true))
                    }
                model._uiState.value = model._uiState.value.copy(
                    detailLoading = false,
                    detailSongs = model.withFavoriteStates(localSongs),
                    detailAlbums = albums,
                )
            }
            is DetailTarget.Folder -> {
                val loaded = client.folderSongs(server, target.path)
                model._uiState.value = model._uiState.value.copy(
                    detailLoading = false,
                    detailSongs = model.withFavoriteStates(loaded),
                )
            }
            is DetailTarget.Lyrics -> {
                val key = server.accountKey() to target.song.id
                val cached = model.lyricsCache[key]
                // A cached payload skips the network. A null lyrics result is not remembered, so
                // it is requested again the next time.
                val payload = cached ?: client.lyrics(server, target.song)?.also { model.rememberLyrics(key, it) }
                model._uiState.value = model._uiState.value.copy(
                    detailLoading = false,
                    detailLyrics = payload,
                )
            }
            DetailTarget.Genres -> {
                val genres = client.genres(server)
                model._uiState.value = model._uiState.value.copy(
                    genres = genres,
                    detailLoading = false,
                )
            }
            is DetailTarget.Genre -> {
                // Keyed by song id and kept in insertion order, so a song repeated across pages
                // replaces its earlier entry without moving it.
                val collected = LinkedHashMap<String, Song>()
                var offset = 0
                // Keep paging until a short page arrives or a page adds no new songs.
                do {
                    val page = client.genreSongsPage(
                        server = server,
                        genre = target.name,
                        offset = offset,
                        unknownTitle = model.unknownTitle(),
                        unknownArtist = model.unknownArtist(),
                    )
                    val previousSize = collected.size
                    page.forEach { song -> collected[song.id] = song }
                    model._uiState.value = model._uiState.value.copy(
                        detailSongs = model.withFavoriteStates(collected.values),
                    )
                    // The offset advances by the raw page size, duplicates included. With pages of
                    // 500, 500 and 120 new songs, requests go to offsets 0, 500 and 1000, then
                    // paging stops because 120 is under 500. A full page that adds no new ids also
                    // stops the loop.
                    offset += page.size
                } while (page.size >= 500 && collected.size != previousSize)
                model._uiState.value = model._uiState.value.copy(
                    detailLoading = false,
                )
            }
        }
    } catch (exception: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of being shown as a connection
        // error.
        throw exception
    } catch (exception: Exception) {
        model._uiState.value = model._uiState.value.copy(
            detailLoading = false,
            detailError = model.friendlyConnectionError(exception),
        )
    }
}
