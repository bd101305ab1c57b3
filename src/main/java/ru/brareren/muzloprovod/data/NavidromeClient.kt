/*
 * Wraps a Subsonic-compatible REST server, with a few Navidrome-specific extras, behind suspend
 * calls that return the app's own models. Each public call obtains a Retrofit SubsonicApi for the
 * given ServerProfile through service(). That service is cached per profile, and its interceptor
 * adds fresh authentication parameters to every request. The call then passes the envelope through
 * requireSuccess and maps the DTOs to Song, Album, PublicShare and other models. shares() also
 * logs in to a separate Navidrome endpoint for share metadata. radioSongs() chains several of
 * these calls into one station, and streamUrl and coverArtUrl build signed URLs locally without
 * any network request.
 */
package ru.brareren.muzloprovod.data

import android.net.Uri
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import ru.brareren.muzloprovod.data.network.NavidromeCredentials
import ru.brareren.muzloprovod.data.network.NavidromeShareMetadataApi
import ru.brareren.muzloprovod.data.network.NavidromeShareMetadataDto
import ru.brareren.muzloprovod.data.network.SubsonicApi
import ru.brareren.muzloprovod.data.network.SubsonicResponseDto
import ru.brareren.muzloprovod.data.network.toSong

/**
 * The only mutable state is the services cache, so one instance can serve several profiles and
 * concurrent coroutines.
 */
class NavidromeClient {
    /**
     * Every throw site in this class passes 200 as status. serverMessage is set only by
     * requireSuccess, and only when the server's error message is not blank.
     */
    class ProtocolException(val status: Int, val serverMessage: String? = null) : Exception()

    /**
     * Keyed by the profile value, so a profile that compares unequal gets its own client. Entries
     * are never removed here.
     */
    private val services = ConcurrentHashMap<ServerProfile, SubsonicApi>()
    /**
     * ignoreUnknownKeys lets extra server fields pass. coerceInputValues replaces nulls or unknown
     * enum values with the property default where one exists.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * Shares a single song through the list overload, with no description.
     */
    suspend fun createShare(server: ServerProfile, songId: String, expiresAtMs: Long? = null): String =
        createShare(server, listOf(songId), expiresAtMs)

    suspend fun createShare(
        server: ServerProfile,
        ids: List<String>,
        expiresAtMs: Long? = null,
        description: String? = null,
    ): String {
        // Fails with IllegalArgumentException before any request if the list is empty or holds a
        // blank id.
        require(ids.isNotEmpty() && ids.none { it.isBlank() })
        // The server must answer with exactly one share. Zero or several shares, or a blank URL,
        // raise ProtocolException(200).
        val response = requireSuccess(service(server).createShare(ids, expiresAtMs, description).response)
        val shareUrl = response.shares?.share?.singleOrNull()?.url
            ?.takeUnless { it.isBlank() }
            ?: throw ProtocolException(200)
        // Also rejects values OkHttp cannot parse as an absolute http(s) URL. For example, a bare
        // path such as "/share/abc" is rejected.
        if (shareUrl.toHttpUrlOrNull() == null) throw ProtocolException(200)
        return shareUrl
    }

    suspend fun shares(server: ServerProfile): List<PublicShare> {
        val response = requireSuccess(service(server).shares().response)
        val shareDtos = response.shares?.share.orEmpty()
        // Returning early skips the extra login and metadata paging when there is nothing to
        // enrich.
        if (shareDtos.isEmpty()) return emptyList()
        val metadata = shareMetadata(server)
        return shareDtos.map {
            // Shares missing from the metadata, including every share when shareMetadata fell back
            // to an empty map, get null detail and end up as Collection.
            val detail = metadata[it.id]
            val ids = detail?.resourceIds
                ?.split(',')
                ?.filter(String::isNotBlank)
                .orEmpty()
            // The id count refines the type. A media_file share with "a" becomes Track, while one
            // with "a,b" becomes Collection. An album with one id becomes Album, and any unknown
            // or missing type becomes Collection.
            val kind = when (detail?.resourceType) {
                "media_file" -> if (ids.size == 1) ShareKind.Track else ShareKind.Collection
                "album" -> if (ids.size == 1) ShareKind.Album else ShareKind.Collection
                "playlist" -> ShareKind.Playlist
                "artist" -> ShareKind.Artist
                else -> ShareKind.Collection
            }
            // Null unless the share has exactly one entry, so multi-entry shares never take a
            // title or artist from an item.
            val item = it.entry.singleOrNull()
            val itemTitle = when (kind) {
                // Prefers a non-blank title and falls back to the entry's name. If both are
                // missing, the result is "" and the fallbacks below take over.
                ShareKind.Track -> item?.title?.takeIf(String::isNotBlank) ?: item?.name.orEmpty()
                ShareKind.Album -> item?.title?.takeIf(String::isNotBlank) ?: item?.name.orEmpty()
                ShareKind.Artist, ShareKind.Playlist, ShareKind.Collection -> ""
            }
            // Chain of fallbacks: item title, then the share description, then the metadata
            // contents, then the joined entry titles. For example, a collection with no
            // description or contents and entries titled "A" and "B" gets the title "A, B".
            val title = itemTitle.ifBlank {
                it.description.orEmpty().ifBlank { detail?.contents.orEmpty() }
            }.ifBlank {
                // For each entry, a blank title falls back to its name and then to its album.
                it.entry.joinToString(", ") { song -> song.title.orEmpty().ifBlank { song.name.orEmpty() }.ifBlank { song.album.orEmpty() } }
            }
            PublicShare(
                id = it.id,
                url = it.url,
                title = title,
                description = it.description,
                expiresAtMs = parseTimestamp(it.expires),
                createdAtMs = parseTimestamp(it.created),
                visitCount = it.visitCount,
                kind = kind,
                artist = item?.takeIf { kind == ShareKind.Track || kind == ShareKind.Album }?.artist?.ifBlank { null },
            )
        }.sortedByDescending { it.createdAtMs }
    }

    /**
     * Parses an ISO-8601 instant into epoch milliseconds. Unparseable text and non-positive
     * results become null, so "1970-01-01T00:00:00Z" (which gives 0) yields null.
     */
    private fun parseTimestamp(value: String?) = value
        ?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
        ?.takeIf { it > 0 }

    /**
     * Uses its own client with no authentication interceptor and with redirects disabled. It logs
     * in with the profile credentials for a bearer token, then pages through the shares.
     */
    private suspend fun shareMetadata(server: ServerProfile): Map<String, NavidromeShareMetadataDto> = try {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(false)
            .build()
        val api = Retrofit.Builder()
            .baseUrl("${server.baseUrl.trimEnd(*charArrayOf())}/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(NavidromeShareMetadataApi::class.java)
        // The login runs on every call. No token is kept between calls.
        val token = api.login(NavidromeCredentials(server.username, server.password)).token
        val result = linkedMapOf<String, NavidromeShareMetadataDto>()
        var offset = 0
        while (true) {
            // Requests ids in the range from offset to offset + 500. For example, 1200 shares are
            // fetched as 0-500, 500-1000 and 1000-1500, and the last page returns 200, which ends
            // the loop.
            val page = api.shares("Bearer $token", offset, offset + 500)
            // The before/after count stops the loop if a server ignores the range and keeps
            // returning ids already seen.
            val beforeCount = result.size
            // Later pages overwrite earlier entries with the same id, while the linked map keeps
            // first-insertion order.
            page.forEach { result[it.id] = it }
            // Stop on a short page or on a page that adds no new shares.
            if (page.size < 500 || result.size == beforeCount) break
            offset += 500
        }
        result
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation is not swallowed by the general fallback below.
        throw error
    } catch (error: Exception) {
        // The metadata is optional; without it shares fall back to the Subsonic data alone.
        emptyMap()
    }

    /**
     * Sends the share's current description along with the new expiry, so only expiresAtMs is
     * taken from the caller.
     */
    suspend fun updateShare(server: ServerProfile, share: PublicShare, expiresAtMs: Long) {
        requireSuccess(
            service(server).updateShare(shareId = share.id, expiresAtMs = expiresAtMs, description = share.description).response,
        )
    }

    suspend fun deleteShare(server: ServerProfile, id: String) { requireSuccess(service(server).deleteShare(id).response) }

    /**
     * A missing or blank type reports as "Subsonic". The version prefers serverVersion and falls
     * back to the protocol version field.
     */
    suspend fun ping(server: ServerProfile): ServerInfo {
        val response = requireSuccess(service(server).ping().response)
        return ServerInfo(
            type = response.type?.takeIf(String::isNotBlank) ?: "Subsonic",
            version = response.serverVersion?.takeIf(String::isNotBlank) ?: response.version,
        )
    }

    suspend fun randomSongs(server: ServerProfile, unknownTitle: String, unknownArtist: String, size: Int = 100): List<Song> {
        // The size is clamped to 1..500, so 0 becomes 1 and 1000 becomes 500.
        val response = service(server).randomSongs(size.coerceIn(1, 500))
        return requireSuccess(response.response).randomSongs?.song.orEmpty()
            .map { it.toSong(unknownTitle, unknownArtist) }
    }

    /**
     * Offset-based paging over a song search. The Navidrome flag is read from the response type
     * and passed on to toSong.
     */
    suspend fun libraryPage(server: ServerProfile, offset: Int, unknownTitle: String, unknownArtist: String, query: String = ""): List<Song> {
        val body = service(server).librarySongs(query = query, offset = offset)
        val response = requireSuccess(body.response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        return response.searchResult3?.song.orEmpty().map { it.toSong(unknownTitle, unknownArtist, isNavidrome) }
    }

    suspend fun searchAlbums(server: ServerProfile, query: String, offset: Int): List<Album> {
        // Requesting zero artists limits this search to albums, 500 per page, starting at offset.
        val body = service(server).searchCatalog(query = query, albumCount = 500, albumOffset = offset, artistCount = 0, artistOffset = 0)
        return requireSuccess(body.response).searchResult3?.album.orEmpty().map {
            Album(it.id, it.name, it.artist, it.coverArt, it.songCount, it.year, it.artistId, it.releaseTypes)
        }
    }

    suspend fun searchArtists(server: ServerProfile, query: String, offset: Int): List<Artist> {
        // The mirror of searchAlbums: zero albums and up to 500 artists per page.
        val body = service(server).searchCatalog(query = query, albumCount = 0, albumOffset = 0, artistCount = 500, artistOffset = offset)
        return requireSuccess(body.response).searchResult3?.artist.orEmpty().map {
            Artist(it.id, it.name)
        }
    }

    suspend fun favorites(server: ServerProfile, unknownTitle: String, unknownArtist: String): List<Song> {
        val body = service(server).favorites()
        val response = requireSuccess(body.response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        // Every result is marked starred. distinctBy keeps the first occurrence of a repeated id.
        return response.starred2?.song.orEmpty().map { it.toSong(unknownTitle, unknownArtist, isNavidrome).copy(starred = true) }.distinctBy { it.id }
    }

    suspend fun albumList(server: ServerProfile, type: String): List<Album> {
        val body = service(server).albumList(type = type)
        // Duplicate album ids are dropped before mapping, keeping the first occurrence.
        return requireSuccess(body.response).albumList2?.album.orEmpty()
            .distinctBy { it.id }.map { Album(it.id, it.name, it.artist, it.coverArt, it.songCount, it.year, it.artistId, it.releaseTypes) }
    }

    suspend fun genres(server: ServerProfile): List<Genre> {
        val response = service(server).genres()
        // Genres with blank names are dropped. The rest are ordered by song count descending, with
        // ties broken by name.
        return requireSuccess(response.response).genres?.genre.orEmpty()
            .filter { it.value.isNotBlank() }
            .map { Genre(it.value, it.songCount, it.albumCount) }
            .sortedWith(compareByDescending<Genre> { it.songCount }.thenBy { it.name })
    }

    /**
     * Only the first page of a genre is used by radioSongs. Callers page through with offset.
     */
    suspend fun genreSongsPage(server: ServerProfile, genre: String, offset: Int, unknownTitle: String, unknownArtist: String): List<Song> {
        val body = service(server).songsByGenre(genre = genre, offset = offset)
        val response = requireSuccess(body.response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        return response.songsByGenre?.song.orEmpty().map { it.toSong(unknownTitle, unknownArtist, isNavidrome) }
    }

    suspend fun sonicSimilarSongs(server: ServerProfile, songId: String, unknownTitle: String, unknownArtist: String, count: Int = 50): List<Song> {
        val response = requireSuccess(service(server).sonicSimilarTracks(songId = songId, count = count).response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        // Each acoustic match carries its song in entry. The list order is kept as the server
        // gives it.
        return response.sonicMatch.map {
            it.entry.toSong(unknownTitle, unknownArtist, isNavidrome)
        }
    }

    suspend fun similarSongs(server: ServerProfile, songId: String, unknownTitle: String, unknownArtist: String, count: Int = 50): List<Song> {
        val response = requireSuccess(service(server).similarSongs(songId = songId, count = count).response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        return response.similarSongs2?.song.orEmpty().map {
            it.toSong(unknownTitle, unknownArtist, isNavidrome)
        }
    }

    // Fills the station from sources in order: acoustic matches, similar songs,
    // the seed's genre, then random songs.
    suspend fun radioSongs(
        server: ServerProfile,
        seed: Song,
        unknownTitle: String,
        unknownArtist: String,
        count: Int = 50,
        excludedIds: Set<String> = emptySet(),
    ): List<Song> {
        // The linked map keeps insertion order, so songs from earlier sources rank first.
        // putIfAbsent keeps the first copy of a repeated id.
        val selected = linkedMapOf<String, Song>()
        suspend fun append(songs: List<Song>) {
            songs.forEach { song ->
                if (song.id != seed.id && song.id !in excludedIds) selected.putIfAbsent(song.id, song)
            }
        }
        suspend fun appendSource(fetch: suspend () -> List<Song>) {
            // Once count songs are collected, later sources are not fetched at all. For example,
            // with count 50, if acoustic matches give 30 and similar songs give 25 with 5 repeats,
            // the total reaches 50 and the genre and random sources are skipped.
            if (selected.size >= count) return
            try {
                // A source can push the map past count, and the final take trims the excess.
                append(fetch())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // A failing source is skipped; the next fallback continues the station.
            }
        }
        appendSource { sonicSimilarSongs(server, seed.id, unknownTitle, unknownArtist, count) }
        appendSource { similarSongs(server, seed.id, unknownTitle, unknownArtist, count) }
        // The genre source runs only when the seed has a non-blank genre. Its first page is
        // shuffled so the station does not always follow the server's order.
        seed.genre?.takeIf(String::isNotBlank)?.let { genre ->
            appendSource { genreSongsPage(server, genre, 0, unknownTitle, unknownArtist).shuffled() }
        }
        // Asks for twice count, capped at 500, to leave room for songs dropped as repeats or
        // exclusions.
        appendSource { randomSongs(server, unknownTitle, unknownArtist, (count * 2).coerceAtMost(500)) }
        // Trims to count. The result can be shorter when every source is exhausted or fails.
        return selected.values.take(count)
    }

    suspend fun albumSongs(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): List<Song> =
        albumDetails(server, id, unknownTitle, unknownArtist).second

    suspend fun albumDetails(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): Pair<Album, List<Song>> {
        val response = requireSuccess(service(server).album(id).response)
        val album = response.album ?: throw ProtocolException(200)
        // Songs with a blank album name or a null album id inherit them from the enclosing album.
        val songs = album.song.map {
            val song = it.toSong(unknownTitle, unknownArtist)
            song.copy(
                album = song.album.ifBlank { album.name },
                albumId = song.albumId ?: album.id,
            )
        }
        return Album(album.id, album.name, album.artist, album.coverArt, album.songCount, album.year, album.artistId, album.releaseTypes) to songs
    }

    suspend fun artistAlbums(server: ServerProfile, id: String): List<Album> {
        val response = requireSuccess(service(server).artist(id).response)
        val artist = response.artist ?: throw ProtocolException(200)
        // Ordered by year descending, with ties broken by name, after dropping duplicate album
        // ids.
        return artist.album.distinctBy { it.id }
            .map { Album(it.id, it.name, it.artist, it.coverArt, it.songCount, it.year, it.artistId, it.releaseTypes) }
            .sortedWith(compareByDescending<Album> { it.year }.thenBy { it.name })
    }

    suspend fun playlists(server: ServerProfile): List<Playlist> {
        val response = service(server).playlists()
        return requireSuccess(response.response).playlists?.playlist.orEmpty()
            .map { Playlist(it.id, it.name, it.songCount, it.duration, it.coverArt) }
            .sortedBy { it.name }
    }

    suspend fun playlistSongs(server: ServerProfile, id: String, unknownTitle: String, unknownArtist: String): List<Song> {
        val body = service(server).playlist(id)
        val response = requireSuccess(body.response)
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        return response.playlist?.entry.orEmpty().map { it.toSong(unknownTitle, unknownArtist, isNavidrome) }
    }

    suspend fun createPlaylist(server: ServerProfile, name: String, songIds: List<String>) {
        requireSuccess(service(server).createPlaylist(name = name, songIds = songIds).response)
    }

    suspend fun replacePlaylistSongs(server: ServerProfile, playlistId: String, songIds: List<String>) {
        requireSuccess(service(server).replacePlaylistSongs(playlistId = playlistId, songIds = songIds).response)
    }

    suspend fun addSongToPlaylist(server: ServerProfile, playlistId: String, songId: String) {
        requireSuccess(service(server).updatePlaylist(playlistId = playlistId, songIdsToAdd = listOf(songId)).response)
    }

    /**
     * Identifies the entry by its position in the playlist rather than by song id.
     */
    suspend fun removeSongFromPlaylist(server: ServerProfile, playlistId: String, songIndex: Int) {
        requireSuccess(service(server).updatePlaylist(playlistId = playlistId, songIndexesToRemove = listOf(songIndex)).response)
    }

    suspend fun renamePlaylist(server: ServerProfile, playlistId: String, name: String) {
        requireSuccess(service(server).updatePlaylist(playlistId = playlistId, name = name).response)
    }

    suspend fun deletePlaylist(server: ServerProfile, playlistId: String) {
        requireSuccess(service(server).deletePlaylist(playlistId).response)
    }

    suspend fun playQueue(server: ServerProfile, unknownTitle: String, unknownArtist: String): SavedQueue? {
        val response = requireSuccess(service(server).playQueue().response)
        // Returns null both when the server stores no queue and when the stored queue has no
        // entries.
        val body = response.playQueue ?: return null
        val isNavidrome = response.type.equals("navidrome", ignoreCase = true)
        val songs = body.entry.map { it.toSong(unknownTitle, unknownArtist, isNavidrome) }
        if (songs.isEmpty()) return null
        // If the saved current id is not in the entries, playback starts at index 0. A negative
        // position is clamped to 0.
        val index = songs.indexOfFirst { it.id == body.current }.takeIf { it >= 0 } ?: 0
        return SavedQueue(songs, index, body.position.coerceAtLeast(0))
    }

    suspend fun savePlayQueue(server: ServerProfile, queue: SavedQueue?) {
        // With a null queue, an empty id list is sent with no current song. A position is sent
        // only when there is a current song.
        val current = queue?.currentSong
        requireSuccess(
            service(server).savePlayQueue(
                songIds = queue?.songs.orEmpty().map { it.id },
                currentSongId = current?.id,
                positionMs = if (current != null) queue?.positionMs?.coerceAtLeast(0) else null,
            ).response,
        )
    }

    suspend fun setStarred(server: ServerProfile, songId: String, starred: Boolean) {
        val body = if (starred) service(server).star(songId) else service(server).unstar(songId)
        requireSuccess(body.response)
    }

    suspend fun scrobble(server: ServerProfile, songId: String, startedAtMs: Long, submission: Boolean = true) {
        val response = service(server).scrobble(songId = songId, startedAtMs = startedAtMs, submission = submission)
        requireSuccess(response.response)
    }

    suspend fun lyrics(server: ServerProfile, song: Song): SongLyrics? {
        val api = service(server)
        // Tries enhanced structured lyrics first and retries without enhancement if that request
        // fails. Both failures yield null, which leads to the artist/title lookup.
        val structured = try {
            val body = api.lyricsBySongId(song.id, enhanced = true)
            requireSuccess(body.response).lyricsList?.lyrics()
        } catch (error: CancellationException) {
            throw error
        } catch (enhancedError: Exception) {
            // Retry without enhanced lyrics when the enhanced request fails.
            try {
                val body = api.lyricsBySongId(song.id, enhanced = false)
                requireSuccess(body.response).lyricsList?.lyrics()
            } catch (error: CancellationException) {
                throw error
            } catch (plainError: Exception) {
                null
            }
        }
        // A successful but empty structured response also falls through to the plain lookup below.
        if (structured != null) return structured
        val artist = song.artist.orEmpty()
        val title = song.title.orEmpty()
        // Without both an artist and a title, the plain lookup is skipped and no lyrics are
        // returned.
        if (artist.isBlank() || title.isBlank()) return null
        // Unlike the structured attempts, failures here propagate to the caller.
        val body = api.lyrics(artist, title)
        val value = requireSuccess(body.response).lyrics?.value
        return SongLyrics.fromPlainText(value)
    }

    /**
     * Built locally with the credentials embedded in the query string, so a player can fetch it
     * without the interceptor. Each call produces a different URL because the salt changes.
     */
    fun streamUrl(server: ServerProfile, songId: String): String = authenticatedUrl(
        server,
        method = "stream",
        parameters = mapOf("" to songId, "estimateContentLength" to "true"),
    )

    /**
     * Asks for 600-pixel cover art. As with streamUrl, repeated calls yield different URLs for the
     * same image.
     */
    fun coverArtUrl(server: ServerProfile, coverArtId: String): String = authenticatedUrl(
        server,
        method = "getCoverArt",
        parameters = mapOf("" to coverArtId, "size" to "600"),
    )

    /**
     * getOrPut on a ConcurrentHashMap may build a client more than once under contention, but only
     * one is stored and returned.
     */
    private fun service(server: ServerProfile): SubsonicApi = services.getOrPut(server) {
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val url = chain.request().url.newBuilder().apply {
                    // Computed per request, so every call carries a new salt and token instead of
                    // values fixed when the client was built.
                    for ((key, value) in authenticationParameters(server)) addQueryParameter(key, value)
                }.build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl("${server.baseUrl.trimEnd(*charArrayOf())}/")
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(SubsonicApi::class.java)
    }

    private fun requireSuccess(response: SubsonicResponseDto): SubsonicResponseDto {
        // Any status other than the expected value throws ProtocolException(200), along with the
        // server's error message when it is not blank.
        if (response.status != "") {
            val serverMessage = response.error?.message?.takeIf(String::isNotBlank)
            throw ProtocolException(200, serverMessage)
        }
        return response
    }

    /**
     * Trims whitespace from the base URL and targets /rest/<method>.view. Authentication
     * parameters are appended before the method-specific ones.
     */
    private fun authenticatedUrl(server: ServerProfile, method: String, parameters: Map<String, String>): String = Uri
        .parse("${server.baseUrl.trim().trimEnd(*charArrayOf())}/rest/$method.view")
        .buildUpon()
        .apply {
            for ((key, value) in authenticationParameters(server)) appendQueryParameter(key, value)
            for ((key, value) in parameters) appendQueryParameter(key, value)
        }
        .build()
        .toString()

    private fun authenticationParameters(server: ServerProfile): Map<String, String> {
        // Twelve random bytes are formatted and concatenated into a new salt on every call.
        val salt = ByteArray(12).also(SecureRandom()::nextBytes).joinToString("") { "".format(it) }
        // The token is a digest of the password followed by this salt, so the password itself is
        // not sent in the parameters.
        val raw = MessageDigest.getInstance("").digest("${server.password}$salt".toByteArray())
        val token = raw.joinToString("") { "".format(it) }
        return mapOf(
            "" to server.username,
            "" to token,
            "" to salt,
            "" to "1.16.1",
            "" to "muzloprovod",
            "" to "json",
        )
    }
}
