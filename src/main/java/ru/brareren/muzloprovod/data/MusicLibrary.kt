/*
 * Sends each library request either to an on-device library or to a Navidrome client, chosen by
 * the profile's type. Remote calls are passed on unchanged. Local results are worked out in memory
 * from local.songs(baseUrl) by filtering, grouping and sorting, then paged by offset in pages of
 * 500. Some methods test for Local and others for Navidrome, so a profile of any other type goes
 * remote in the first group and local in the second. Playlist, play-queue and folder operations
 * fail require, with IllegalArgumentException, on the wrong source type.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import java.util.Locale

class MusicLibrary(context: Context) {
    private val remote = NavidromeClient()
    private val local = LocalMusicLibrary(context)

    /**
     * For a local source, ping refreshes the local library instead of contacting a server.
     */
    suspend fun ping(server: ServerProfile) {
        if (server.type == SourceType.Local) {
            local.refresh(server.baseUrl)
        } else {
            remote.ping(server)
        }
    }

    suspend fun refreshLocal(server: ServerProfile) {
        local.refresh(server.baseUrl)
    }

    suspend fun libraryPage(
        server: ServerProfile,
        offset: Int,
        unknownTitle: String,
        unknownArtist: String,
        query: String = ""
    ): List<Song> {
        return if (server.type == SourceType.Local) {
            local.songs(server.baseUrl)
                .filter {
                    // A blank query matches every song. Otherwise a case-insensitive substring of
                    // the title, artist or album must match. The offset counts matching songs
                    // only, so offset 500 returns matches 501 to 1000.
                    query.isBlank() ||
                        it.title.contains(query, ignoreCase = true) ||
                        it.artist.contains(query, ignoreCase = true) ||
                        it.album.contains(query, ignoreCase = true)
                }
                .drop(offset)
                .take(500)
        } else {
            remote.libraryPage(server, offset, unknownTitle, unknownArtist, query)
        }
    }

    suspend fun searchAlbums(server: ServerProfile, query: String, offset: Int): List<Album> {
        return if (server.type == SourceType.Local) {
            // Albums are built from the local songs, then matched on album name or artist.
            local.albums(local.songs(server.baseUrl))
                .filter {
                    query.isBlank() ||
                        it.name.contains(query, ignoreCase = true) ||
                        it.artist.contains(query, ignoreCase = true)
                }
                .drop(offset)
                .take(500)
        } else {
            remote.searchAlbums(server, query, offset)
        }
    }

    suspend fun searchArtists(server: ServerProfile, query: String, offset: Int): List<Artist> {
        return if (server.type == SourceType.Local) {
            // Artists come from every song's artists list and are deduplicated by id, keeping the
            // first seen. Sorting by lowercase name makes successive offsets page through a steady
            // order.
            local.songs(server.baseUrl)
                .flatMap { it.artists }
                .distinctBy { it.id }
                .filter { query.isBlank() || it.name.contains(query, ignoreCase = true) }
                .sortedBy { it.name.lowercase(Locale.ROOT) }
                .drop(offset)
                .take(500)
        } else {
            remote.searchArtists(server, query, offset)
        }
    }

    suspend fun favorites(server: ServerProfile, unknownTitle: String, unknownArtist: String): List<Song> {
        return if (server.type == SourceType.Local) {
            // Favorites refreshes the local library before filtering on starred. The other local
            // reads here do not refresh.
            local.refresh(server.baseUrl)
            local.songs(server.baseUrl).filter { it.starred }
        } else {
            remote.favorites(server, unknownTitle, unknownArtist)
        }
    }

    suspend fun albumList(server: ServerProfile, type: String): List<Album> =
        if (server.type == SourceType.Local) {
            val songs = local.songs(server.baseUrl)
            // Locally, any type other than "recent" gets newest-added ordering. The remote side
            // receives the type unchanged.
            if (type == "recent") {
                // Albums ordered by the most recently played song in each
                val orderedAlbumIds = songs
                    .filter { it.lastPlayedMs != null }
                    .sortedByDescending { it.lastPlayedMs }
                    .mapNotNull { it.albumId }
                    .distinct()
                val mergedAlbumsById = local.albums(songs).associateBy { it.id }
                // take(12) happens before the lookup, so ids with no merged album can leave fewer
                // than 12.
                orderedAlbumIds.take(12).mapNotNull { mergedAlbumsById[it] }
            } else {
                // Albums ordered by the newest song added to each
                val latestSongAddedAt = songs
                    .groupBy { it.albumId }
                    .mapValues { entry -> entry.value.maxOf { it.addedAtMs } }
                // Albums with no matching song group sort last through the 0L default. Songs whose
                // albumId is null form a group under the null key.
                local.albums(songs).sortedByDescending { latestSongAddedAt[it.id] ?: 0L }.take(12)
            }
        } else {
            remote.albumList(server, type)
        }

    suspend fun genres(server: ServerProfile): List<Genre> {
        // Any type other than Navidrome is handled locally from here on.
        if (server.type == SourceType.Navidrome) return remote.genres(server)
        val songs = local.songs(server.baseUrl)
        // Genres are grouped case-insensitively, and the first spelling met names the group. Songs
        // tagged Rock, rock and Jazz give Rock with 2 songs and Jazz with 1. The album count is
        // the number of distinct non-null album ids. Results are sorted by song count, highest
        // first, then by name.
        return songs.flatMap { song -> song.genreNames().map { genre -> genre to song } }
            .groupBy { it.first.lowercase(Locale.ROOT) }
            .map { (_, rows) ->
                val rowSongs = rows.map { it.second }
                Genre(rows.first().first, rowSongs.size, rowSongs.mapNotNull { it.albumId }.distinct().size)
            }
            .sortedWith(compareByDescending<Genre> { it.songCount }.thenBy { it.name.lowercase(Locale.ROOT) })
    }

    suspend fun genreSongsPage(server: ServerProfile, genre: String, offset: Int, unknownTitle: String, unknownArtist: String): List<Song> {
        if (server.type == SourceType.Navidrome) return remote.genreSongsPage(server, genre, offset, unknownTitle, unknownArtist)
        // Genre names must match exactly apart from case. The page keeps the library's order and
        // is not sorted.
        return local.songs(server.baseUrl)
            .filter { song -> song.genreNames().any { it.equals(genre, ignoreCase = true) } }
            .drop(offset)
            .take(500)
    }

    suspend fun radioSongs(
        server: ServerProfile,
        seed: Song,
        unknownTitle: String,
        unknownArtist: String,
        count: Int = 50,
        excludedIds: Set<String> = emptySet()
    ): List<Song> {
        if (server.type == SourceType.Navidrome) {
            return remote.radioSongs(server, seed, unknownTitle, unknownArtist, count, excludedIds)
        }
        val songs = local.songs(server.baseUrl)
        // A seed with several genres collects repeated candidates. distinctBy then keeps each song
        // once, at its first, shuffled same-genre position.
        val sameGenre = seed.genreNames().flatMap { genre ->
            songs.filter { candidate -> candidate.genreNames().any { it.equals(genre, ignoreCase = true) } }
        }
        // Songs sharing a genre with the seed come first, the rest of the library fills up
        return (sameGenre.shuffled() + songs.shuffled())
            .distinctBy { it.id }
            .filter { it.id != seed.id && it.id !in excludedIds }
            .take(count)
    }

    suspend fun albumSongs(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): List<Song> =
        if (server.type == SourceType.Local) {
            // A local album's songs are ordered by track number.
            local.songs(server.baseUrl).filter { it.albumId == id }.sortedBy { it.trackNumber }
        } else {
            remote.albumSongs(server, id, unknownTitle, unknownArtist)
        }

    suspend fun albumDetails(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): Pair<Album, List<Song>> {
        // Any non-Local type goes to the remote client here.
        if (server.type != SourceType.Local) return remote.albumDetails(server, id, unknownTitle, unknownArtist)
        val songs = albumSongs(server, id, unknownTitle, unknownArtist)
        // With no merged album for the id, a placeholder is built from two empty strings, nulls
        // and the song count, which is 0 for an unknown id.
        val album = local.albums(songs).firstOrNull { it.id == id } ?: Album(id, "", "", null, songs.size, null)
        return album to songs
    }

    suspend fun folderSongs(server: ServerProfile, path: String): List<Song> {
        // Folders exist only for local sources.
        require(server.type == SourceType.Local)
        return local.songs(server.baseUrl)
            .filter { it.folderPath == path }
            .sortedWith(compareBy<Song> { it.album }.thenBy { it.trackNumber }.thenBy { it.title })
    }

    suspend fun artistAlbums(server: ServerProfile, id: String): List<Album> =
        if (server.type == SourceType.Local) {
            val songs = local.songs(server.baseUrl)
            // An album belongs to the artist if any of its songs lists that artist id.
            val artistAlbumIds = songs.filter { song -> song.artists.any { it.id == id } }.mapNotNull { it.albumId }.toSet()
            local.albums(songs).filter { it.id in artistAlbumIds }
        } else {
            remote.artistAlbums(server, id)
        }

    suspend fun playlists(server: ServerProfile): List<Playlist> =
        if (server.type == SourceType.Local) {
            // Local sources have no playlists, so the list is always empty for them.
            emptyList()
        } else {
            remote.playlists(server)
        }

    suspend fun playlistSongs(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): List<Song> {
        // Playlist contents and edits are only allowed for Navidrome.
        require(server.type == SourceType.Navidrome)
        return remote.playlistSongs(server, id, unknownTitle, unknownArtist)
    }

    suspend fun createPlaylist(server: ServerProfile, name: String, songIds: List<String>) {
        require(server.type == SourceType.Navidrome)
        remote.createPlaylist(server, name, songIds)
    }

    suspend fun replacePlaylistSongs(server: ServerProfile, playlistId: String, songIds: List<String>) {
        require(server.type == SourceType.Navidrome)
        remote.replacePlaylistSongs(server, playlistId, songIds)
    }

    suspend fun addSongToPlaylist(server: ServerProfile, playlistId: String, songId: String) {
        require(server.type == SourceType.Navidrome)
        remote.addSongToPlaylist(server, playlistId, songId)
    }

    suspend fun removeSongFromPlaylist(server: ServerProfile, playlistId: String, songIndex: Int) {
        require(server.type == SourceType.Navidrome)
        remote.removeSongFromPlaylist(server, playlistId, songIndex)
    }

    suspend fun renamePlaylist(server: ServerProfile, playlistId: String, name: String) {
        require(server.type == SourceType.Navidrome)
        remote.renamePlaylist(server, playlistId, name)
    }

    suspend fun deletePlaylist(server: ServerProfile, playlistId: String) {
        require(server.type == SourceType.Navidrome)
        remote.deletePlaylist(server, playlistId)
    }

    suspend fun playQueue(server: ServerProfile, unknownTitle: String, unknownArtist: String): SavedQueue? {
        // Saved play queues are only read from Navidrome.
        require(server.type == SourceType.Navidrome)
        return remote.playQueue(server, unknownTitle, unknownArtist)
    }

    suspend fun setStarred(server: ServerProfile, songId: String, starred: Boolean) {
        // Stars go to the local library or to the server, depending on the source type.
        if (server.type == SourceType.Local) local.setStarred(songId, starred) else remote.setStarred(server, songId, starred)
    }

    suspend fun lyrics(server: ServerProfile, song: Song): SongLyrics? =
        if (server.type == SourceType.Local) null else remote.lyrics(server, song)

    fun coverArtUrl(server: ServerProfile, id: String): String =
        if (server.type == SourceType.Local) id else remote.coverArtUrl(server, id)
}
