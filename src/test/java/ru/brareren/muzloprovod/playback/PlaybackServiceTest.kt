/*
 * Tests PlaybackService through PlaybackConnection. connect creates a service with Robolectric and
 * registers its binder for the local-bind intent, so the connection's bind reaches that instance;
 * each service controller is kept in services, whose last entry is the current one. until pumps
 * the main looper and that service's playback looper; key delivers media-button presses through
 * onStartCommand.
 */
package ru.brareren.muzloprovod.playback

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import ru.brareren.muzloprovod.data.ResumeStore
import ru.brareren.muzloprovod.stubs.StubDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {
    @get:Rule
    val storage = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * tearDown destroys every controller still listed, so one a test destroys itself is removed
     * first.
     */
    private val services = mutableListOf<ServiceController<PlaybackService>>()

    @After
    fun tearDown() {
        scope.cancel()
        services.forEach { it.destroy() }
        StubDocumentsProvider.revoke()
    }

    @Test
    fun playbackStartsTheServiceAndMediaKeysReachTheController() {
        val connection = connect()
        val (profile, songs) = io { TestWav.library(app, storage.root, "Keys", "Song 1", "Song 2") }

        connection.play(profile, songs, songs[0])
        // Playing goes through startService, which the shadow application records.
        assertEquals(PlaybackService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertEquals(1, services.last().get().sessions.size)
        until { connection.state.value.isPlaying }

        // While playing, play/pause pauses; the index stays 0.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        until { !connection.state.value.isPlaying }
        assertEquals(0, connection.state.value.currentIndex)
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        until { connection.state.value.currentIndex == 1 }
        connection.release()
    }

    @Test
    fun theQueueIsSavedAndResumedWhenIdle() {
        val first = connect()
        val (profile, songs) = io { TestWav.library(app, storage.root, "Resume", "Song 1", "Song 2", "Song 3") }
        first.play(profile, songs, songs[1])
        until { first.state.value.isPlaying }
        first.toggle()
        // Seeks while paused, so the saved position stays exactly 40 000 ms.
        first.seekTo(40_000L)
        until { !first.state.value.isPlaying }
        // The connection is released and the service destroyed before the store is read;
        // removeLast keeps tearDown from destroying it twice.
        first.release()
        services.removeLast().destroy()

        // awaitWrites lets pending writes finish before load; !! fails the test if nothing was
        // saved.
        val saved = io { ResumeStore(app).run { awaitWrites(); load(profile) } }!!
        assertEquals(songs, saved.songs)
        assertEquals(1, saved.currentIndex)
        assertEquals(40_000L, saved.positionMs)

        // A fresh service resumes the saved queue; once something plays, resuming does nothing.
        val second = connect()
        second.resumeIfIdle(profile, saved.songs, saved.currentSong!!, saved.resumePositionMs)
        until { second.state.value.currentSong == songs[1] }
        assertEquals(songs, second.state.value.queue)
        // At least, not equal: the second service may already have played on from there.
        assertTrue(second.state.value.positionMs >= 40_000L)
        second.resumeIfIdle(profile, songs.take(1), songs[0], 0L)
        until { second.state.value.queue == songs }
        second.release()
    }

    /** Creates the service, as Android would on the first bind, and a connection bound to it. */
    private fun connect(): PlaybackConnection {
        // Created only; the bind below reaches this instance through the shadow's mapping.
        val controller = Robolectric.buildService(PlaybackService::class.java).create()
        services += controller
        val bind = Intent(app, PlaybackService::class.java).setAction(PlaybackService.LOCAL_BIND)
        // Maps the intent to this service's onBind result, which the connection's bindService then
        // receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, PlaybackService::class.java), controller.get().onBind(bind),
        )
        return PlaybackConnection(app, scope)
    }

    private fun key(code: Int) {
        // A press is a down event then an up event, each sent as its own intent.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val intent = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, code))
            services.last().get().onStartCommand(intent, 0, 1)
        }
    }

    private fun <T> io(block: suspend () -> T): T {
        // If block throws, the Deferred still completes and await rethrows into the test.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        until { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            // Two 10 ms main-looper steps per check, idling the current service's playback looper
            // after each; the safe calls skip it before a service or player exists.
            repeat(2) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                services.lastOrNull()?.get()?.playback?.player?.playbackLooper?.let { shadowOf(it).idle() }
            }
            Thread.sleep(5)
        }
        // Shows the current service's playback state, to tell which condition never held.
        fail("condition not reached: ${services.lastOrNull()?.get()?.playback?.state?.value}")
    }
}
