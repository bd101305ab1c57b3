/*
 * Checks that LibraryCache stores a library snapshot under its account and hands it back to a
 * fresh LibraryCache instance, so the data outlives the object that wrote it.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryCacheTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun snapshotIsCachedPerAccount() = runBlocking(Dispatchers.IO) {
        val cache = LibraryCache(context)
        val mine = ServerProfile("n", "Дом", "http://127.0.0.1:4533/", "me", "p")
        // Same server with another username counts as a separate account.
        val other = mine.copy(username = "you")
        val song = Song("s1", "Песня", "Исполнитель", "Альбом", "c1", 200, starred = true)
        val snapshot = LibrarySnapshot(
            songs = listOf(song),
            favorites = listOf(song),
            favoritesLoaded = true,
            newestAlbums = listOf(Album("a1", "Альбом", "Исполнитель", "c1", 1, 2020)),
        )
        cache.save(mine, snapshot)

        // The trailing slash does not change the account.
        assertEquals(snapshot, LibraryCache(context).load(mine.copy(baseUrl = "http://127.0.0.1:4533")))
        // The other account was never saved, so load gives null rather than the first account's
        // snapshot.
        assertNull(cache.load(other))
    }
}
