/*
 * Loads the songs of each given album concurrently through the client and merges them into a
 * single list.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song

internal suspend fun AppViewModel.albumSongsForArtist(
    albums: List<Album>,
    semaphore: Semaphore,
    profile: ServerProfile,
): List<Song> = coroutineScope {
    albums.map { album ->
        async {
            // The caller's semaphore limits how many requests run at once. awaitAll keeps the
            // input album order, and a failed request cancels the others and rethrows.
            semaphore.withPermit {
                client.albumSongs(profile, album.id, unknownTitle(), unknownArtist())
            }
        }
    }.awaitAll().flatten()
}
