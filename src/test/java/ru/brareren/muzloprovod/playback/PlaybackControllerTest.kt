/*
 * Exercises a real PlaybackController under Robolectric on silent WAV libraries written into a
 * temporary folder. setUp builds a three-song local source; each test calls the controller, then
 * polls its state with until, which pumps the main looper and the player's playback looper between
 * checks. Store work goes through io, so the loopers keep turning while it finishes. tearDown
 * releases the controller before cancelling its scope and revoking the document provider.
 */
package ru.brareren.muzloprovod.playback

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.LocalMusicPreferences
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.data.ReplayGain
import ru.brareren.muzloprovod.data.ReplayGainMode
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SettingsStore
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.stubs.StubDocumentsProvider

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * On the immediate main dispatcher, a coroutine launched from the test thread, which is the
     * main thread here, starts at once; what it posts later runs only when the looper is idled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val controller = PlaybackController(context, NavidromeClient(), scope)
    /**
     * A getter, so each until condition reads the newest state instead of a snapshot.
     */
    private val state get() = controller.state.value
    private lateinit var profile: ServerProfile
    private lateinit var songs: List<Song>

    @get:Rule
    val storage = TemporaryFolder()

    @Before
    fun setUp() {
        val (source, found) = io { TestWav.library(context, storage.root, "Playback", "Song 1", "Song 2", "Song 3") }
        profile = source
        songs = found
    }

    @After
    fun tearDown() {
        controller.release()
        scope.cancel()
        StubDocumentsProvider.revoke()
    }

    @Test
    fun aNavidromeSongWhoseStreamCannotBeHadShowsTheError() {
        val server = ServerProfile("n", "Navidrome", "http://127.0.0.1", "me", "secret")
        controller.play(server, songs, songs[0])
        until { state.errorMessage != null }
        assertFalse(state.isPlaying)
        assertFalse(state.isReconnecting)
    }

    @Test
    fun shuffleKeepsTheCurrentSongFirstAndUnshuffleRestoresTheOrder() {
        controller.play(profile, songs, songs[1])
        // Paused so that no looper run moves playback off songs[1] while the queue is checked.
        controller.setPlayWhenReady(false)
        controller.toggleShuffle()
        assertEquals(songs[1], state.queue.first())
        // Same set and a size of three together mean shuffling neither dropped nor duplicated a
        // song.
        assertEquals(songs.toSet(), state.queue.toSet())
        assertEquals(3, state.queue.size)
        controller.toggleShuffle()
        assertEquals(songs, state.queue)
        assertEquals(1, state.currentIndex)
    }

    @Test
    fun queueEndRadioThatFindsNothingFinishesTheQueue() {
        // A song outside the library, and an empty library: radio finds nothing and the queue
        // finishes with its message.
        val outside = TestWav.file(storage.root, "Outside.wav")
        // Set before play, so the action is already stored when the queue ends.
        queueEndAction(QueueEndAction.Radio)
        // Destructuring takes only the first component, the empty folder's profile.
        val (empty) = io { TestWav.library(context, storage.root, "Empty") }
        controller.play(empty, listOf(outside), outside)
        until { ShadowToast.getTextOfLatestToast() == context.getString(R.string.queue_radio_unavailable) }
        assertFalse(state.isPlaying)
    }

    @Test
    fun replayGainFollowsModeAndPreamp() {
        // Settings go through the app's store; each waits until the controller has applied it.
        fun gain(settings: ReplayGainSettings): Float {
            controller.setReplayGain(settings)
            // Compared with the sanitized form, since that is the form the state is expected to
            // hold.
            until { state.replayGainSettings == settings.sanitized() }
            return controller.replayGainProcessor.gain
        }
        // Starts from default settings, which the assertion after updateSong shows give unity
        // gain.
        gain(ReplayGainSettings())
        controller.play(profile, songs, songs[0])
        until { state.isPlaying }
        controller.setPlayWhenReady(false)
        controller.updateSong(songs[0].copy(replayGain = ReplayGain(trackGain = -6.0, albumGain = -3.0, trackPeak = 0.8, albumPeak = 0.8)))
        assertEquals(1f, controller.replayGainProcessor.gain)

        // Track: 10^(-6/20) ≈ 0.501. Album: 10^(-3/20) ≈ 0.708.
        assertEquals(0.501f, gain(ReplayGainSettings(ReplayGainMode.Track)), 0.001f)
        assertEquals(0.708f, gain(ReplayGainSettings(ReplayGainMode.Album)), 0.001f)
        // +12 dB preamp gives +6 dB, which the 0.8 peak clips to 1.25 unless clipping is allowed.
        assertEquals(1.25f, gain(ReplayGainSettings(ReplayGainMode.Track, preampDb = 12f)), 0.001f)
        // With clipping allowed the whole +6 dB passes: 10^(6/20) ≈ 1.995.
        assertEquals(1.995f, gain(ReplayGainSettings(ReplayGainMode.Track, 12f, preventClipping = false)), 0.001f)
        assertEquals(1f, gain(ReplayGainSettings()))
    }

    @Test
    fun aLocalPlayCountsAfterHalfTheTrack() {
        val id = songs[0].id
        // The check is relative to this value, so a count left from earlier does not matter.
        val before = playCount(id)
        controller.play(profile, songs, songs[0])
        until { state.isPlaying }
        // TestWav songs last 300 s, so half is 150 s, under the four-minute cap; 160 s passes it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(160))
        // Runs the main-looper tasks that came due with the jump.
        shadowOf(Looper.getMainLooper()).idle()
        // Polled, since the count is read back from the store and may lag the session.
        until { playCount(id) == before + 1 }
    }

    private fun playCount(id: String) = io { LocalMusicPreferences(context).states(listOf(id)).getValue(id).playCount }

    private fun queueEndAction(action: QueueEndAction) {
        // Launched on the controller's scope; until pumps the main looper until the save
        // completes.
        val save = scope.launch { SettingsStore(context).saveQueueEndAction(action) }
        until { save.isCompleted }
        // Then 5 × 20 = 100 ms more of looper time, so the controller can pick the stored action
        // up.
        repeat(5) { idle(20) }
    }

    /** Runs [block] off the main thread while the main looper keeps running, as the app's stores need. */
    private fun <T> io(block: suspend () -> T): T {
        // If block throws, the Deferred still completes and await rethrows its exception into the
        // test.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        until { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** Runs the main looper and the player's thread for [ms] of clock time. */
    private fun idle(ms: Long = 100) {
        // One 10 ms step per 10 ms asked for: 100 gives ten steps; anything below 10 gives none.
        repeat((ms / 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Idled on each step alongside the main looper, so the player's own messages are
            // handled as the clock moves.
            shadowOf(controller.player.playbackLooper).idle()
        }
    }

    private fun until(condition: () -> Boolean) {
        // Wall-clock deadline of 20 s; the sleep lets IO-dispatcher work progress between pumps.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            idle(20)
            Thread.sleep(5)
        }
        fail("condition not reached: $state")
    }
}
