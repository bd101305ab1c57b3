/*
 * Builds one artist's play queue from album and library songs, merging duplicate IDs and ordering
 * by play count when any exist.
 */
package ru.brareren.muzloprovod.data

// Дубликаты группируются по ID, счётчики прослушиваний берутся максимальные по группе.
fun artistQueue(
    artist: Artist,
    albumSongs: List<Song>,
    knownSongs: List<Song>,
): List<Song> {
    val allSongs = albumSongs + knownSongs
    val songsById = allSongs.groupBy(Song::id)
    // A song matches by artist ID, or by case-insensitive name only when it has no artist entries.
    // Album songs come first, so their copy wins.
    val queue = allSongs
        .filter { song ->
            song.artists.any { it.id == artist.id } ||
                song.artists.isEmpty() && song.artist.equals(artist.name, ignoreCase = true)
        }
        .distinctBy(Song::id)
        .map { song ->
            val group = songsById.getValue(song.id)
            song.copy(
                playCount = group.mapNotNull(Song::playCount).maxOrNull(),
                lastPlayedMs = group.mapNotNull(Song::lastPlayedMs).maxOrNull(),
            )
        }
    // With no plays at all, the merged order is kept.
    if (queue.none { (it.playCount ?: 0) > 0 }) return queue
    // Stable sort: play counts 0, 3, 3 yield the second, third, then first song.
    return queue.withIndex()
        .sortedWith(compareByDescending<IndexedValue<Song>> { it.value.playCount ?: 0 }.thenBy { it.index })
        .map(IndexedValue<Song>::value)
}
