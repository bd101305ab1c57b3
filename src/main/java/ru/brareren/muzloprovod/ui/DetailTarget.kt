package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/**
 * What the detail screen shows. Album keeps the artist link when it is known and the artist's
 * name as given by the source otherwise.
 */
sealed interface DetailTarget {
    /**
     * artist and artistName both default to null, so an album may carry neither an artist link nor
     * a name.
     */
    data class Album(
        val id: String,
        val name: String,
        val artist: ru.brareren.muzloprovod.data.Artist? = null,
        val artistName: String? = null,
        val coverArtId: String? = null,
        val releaseTypes: List<String> = emptyList(),
    ) : DetailTarget

    data class Artist(val id: String, val name: String) : DetailTarget

    data class Lyrics(val song: Song) : DetailTarget

    data class Folder(val path: String) : DetailTarget

    data class Playlist(val id: String, val name: String) : DetailTarget

    /**
     * Genres carries no data, so one object serves every use.
     */
    data object Genres : DetailTarget

    data class Genre(val name: String) : DetailTarget
}
