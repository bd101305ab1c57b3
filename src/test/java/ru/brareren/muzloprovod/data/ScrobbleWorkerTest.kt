/*
 * Checks that ScrobbleWorker asks for a retry, and keeps the queued scrobble, when that scrobble's
 * server cannot be reached. The test saves a profile pointing at a closed local port and queues
 * one scrobble for it. It then runs doWork directly with hand-built WorkerParameters.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.DefaultWorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrobbleWorkerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pendingScrobbleWaitsWhileServerIsUnreachable() = runBlocking(Dispatchers.IO) {
        // Empties every table so no earlier server or scrobble takes part.
        AppDatabase.get(context).clearAllTables()
        // A port that was free a moment ago: nothing answers there.
        val port = ServerSocket(0).use { it.localPort }
        val server = ServerStore(context).save(ServerProfile("n", "Дом", "http://127.0.0.1:$port/", "me", "p")).single()
        val scrobble = PendingScrobble("e1", "n", "http://127.0.0.1:$port", "me", "s1", 1_000L)
        // The scrobble matches even though the profile's address has a trailing slash; a different
        // username does not match.
        assertTrue(scrobble.matches(server))
        assertFalse(scrobble.matches(server.copy(username = "you")))
        ScrobbleStore(context).enqueue(scrobble)

        // The parameters WorkManager gives a worker on its first run.
        val executor = Executors.newSingleThreadExecutor()
        // The progress and foreground callbacks throw, so the test fails if the worker reports
        // progress or asks to run in the foreground.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.IO, WorkManagerTaskExecutor(executor), DefaultWorkerFactory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") },
        )
        assertEquals(ListenableWorker.Result.retry(), ScrobbleWorker(context, parameters).doWork())
        // The failed attempt leaves the scrobble in the queue unchanged.
        assertEquals(listOf(scrobble), ScrobbleStore(context).pending())
    }
}
