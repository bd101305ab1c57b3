/*
 * Serializable snapshot of one account's library lists, which LibraryCache stores as JSON and
 * decodes back.
 */
package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing any key still decodes.
 */
@Serializable
data class LibrarySnapshot(
    val songs: List<Song> = emptyList(),
    val favorites: List<Song> = emptyList(),
    val favoritesLoaded: Boolean = false,
    val newestAlbums: List<Album> = emptyList(),
    val recentAlbums: List<Album> = emptyList()
)
