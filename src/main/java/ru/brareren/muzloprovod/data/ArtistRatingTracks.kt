/*
 * Loads every album's songs and every library page, passes them to artistQueue, and returns the
 * checked IDs. An album whose song count differs fails the whole call.
 */
package ru.brareren.muzloprovod.data

// Альбомы собираются через fail-fast загрузчик, а треки библиотеки — через страницы.
suspend fun loadArtistRatingTracks(
    artist: Artist,
    loadAlbums: suspend () -> List<Album>,
    loadAlbum: suspend (String) -> Pair<Album, List<Song>>,
    loadPage: suspend (Int) -> List<Song>,
    onTracks: (List<Song>) -> Unit = {},
): List<String> {
    val albumSongs = buildList {
        loadAlbums().distinctBy(Album::id).forEach { requested ->
            val (album, songs) = loadAlbum(requested.id)
            require(album.id == requested.id && album.songCount == songs.size) { "Неполный список треков альбома" }
            addAll(songs)
        }
    }
    val knownSongs = mutableListOf<Song>()
    val seen = linkedSetOf<String>()
    var offset = 0
    // Stops at a page under 500 songs; a full page of already seen IDs aborts instead of looping.
    do {
        val page = loadPage(offset)
        knownSongs += page
        if (page.size < 500) break
        require(!page.all { it.id in seen }) { "Сервер повторяет страницу библиотеки" }
        seen += page.map(Song::id)
        offset += page.size
    } while (true)
    val queue = artistQueue(artist, albumSongs, knownSongs)
    val ids = queue.map(Song::id)
    require(ids.isNotEmpty()) { "Нет треков артиста для оценки" }
    require(ids.all { it.isNotBlank() && it.length <= 512 }) { "Некорректные ID треков" }
    // Called only once all checks pass.
    onTracks(queue)
    return ids
}
