/*
 * Checks that ResumeStore keeps one saved queue per account under the name resume_test. The test
 * saves for two account ids, reads each queue back, and deletes one.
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
class ResumeStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun queueIsResumedPerAccount() = runBlocking(Dispatchers.IO) {
        val songs = listOf(
            Song("s1", "Первая", "А", "Б", null, 180, starred = false),
            Song("s2", "Вторая", "А", "Б", null, 240, starred = false),
        )
        val server = ServerProfile("n", "Дом", "http://127.0.0.1:4533", "me", "p")
        val queue = SavedQueue(songs, currentIndex = 1, positionMs = 42_000L, wasPlaying = true)
        ResumeStore(context, "resume_test").use { store ->
            store.save(server, queue)
            // Another id is another account, so this save does not overwrite the first.
            store.save(server.copy(id = "other"), queue.copy(currentIndex = 0))
            // Reads come after awaitWrites, which waits for the saves above to be written.
            store.awaitWrites()
            assertEquals(queue, store.load(server))
            assertEquals(0, store.load(server.copy(id = "other"))?.currentIndex)

            store.delete(server)
            store.awaitWrites()
            // After delete, load for that account gives null.
            assertNull(store.load(server))
        }
    }
}
