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
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val controller = PlaybackController(context, NavidromeClient(), scope)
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
    fun playsALocalListFromAnIndexAndMovesThroughIt() {
        controller.play(profile, songs, songs[1])
        until { state.isPlaying }
        assertEquals(songs, state.queue)
        assertEquals(songs[1], state.currentSong)

        // Play/pause toggles; the rest runs paused, so no track ends on its own meanwhile.
        controller.toggle()
        until { !state.isPlaying }
        controller.toggle()
        until { state.isPlaying }
        controller.toggle()
        until { !state.isPlaying }
        assertEquals(1, state.currentIndex)

        controller.next()
        idle()
        assertEquals(songs[2], state.currentSong)
        assertFalse(state.isPlaying)
        controller.seekTo(30_000L)
        idle()
        assertEquals(30_000L, state.positionMs)
        // Past 5 s, previous restarts the track; at its start it goes back one.
        controller.previous()
        idle()
        assertEquals(2, state.currentIndex)
        assertEquals(0L, state.positionMs)
        controller.previous()
        idle()
        assertEquals(1, state.currentIndex)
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
    fun shuffleKeepsTheCurrentSongFirstAndRepeatCycles() {
        controller.play(profile, songs, songs[1])
        controller.setPlayWhenReady(false)
        controller.toggleShuffle()
        assertEquals(songs[1], state.queue.first())
        assertEquals(songs.toSet(), state.queue.toSet())
        assertEquals(3, state.queue.size)
        controller.toggleShuffle()
        assertEquals(songs, state.queue)
        assertEquals(1, state.currentIndex)

        val modes = (1..3).map { controller.cycleRepeat(); state.repeatMode }
        assertEquals(listOf(RepeatMode.All, RepeatMode.One, RepeatMode.Off), modes)
    }

    @Test
    fun queueEditsAndTheirRestore() {
        val (four, five) = (4..5).map { songs[0].copy(id = "extra $it", title = "Song $it") }
        controller.play(profile, songs, songs[0])
        controller.setPlayWhenReady(false)
        controller.enqueue(profile, four, playNext = true)
        controller.enqueue(profile, five, playNext = false)
        assertEquals("1 4 2 3 5", titles())
        controller.moveQueueItem(4, 1)
        assertEquals("1 5 4 2 3", titles())

        val beforeRemove = state
        controller.removeQueueItem(2)
        assertEquals("1 5 2 3", titles())
        controller.restoreQueueItem(profile, four, 2, beforeRemove)
        assertEquals("1 5 4 2 3", titles())

        val beforeClear = state
        controller.clearQueue()
        assertEquals("1", titles())
        controller.restoreClearedQueue(beforeClear)
        assertEquals("1 5 4 2 3", titles())
        assertEquals(songs[0], state.currentSong)
    }

    @Test
    fun queueEndStopsOrExtendsWithRadio() {
        // Songs outside the library, so that radio may offer all of the library's songs.
        val (outside, outside2, outside3) = (1..3).map { TestWav.file(storage.root, "Outside $it.wav") }
        // Stop: the last song ends and the queue finishes.
        queueEndAction(QueueEndAction.Stop)
        controller.play(profile, listOf(outside), outside)
        until { ShadowToast.getTextOfLatestToast() == context.getString(R.string.queue_finished) }
        assertFalse(state.isPlaying)
        assertEquals(listOf(outside), state.queue)

        // Radio: the queue is extended from the local library's songs and plays on.
        queueEndAction(QueueEndAction.Radio)
        controller.play(profile, listOf(outside2), outside2)
        until { state.currentIndex == 1 && state.isPlaying }
        assertEquals(songs.map { it.id }.toSet(), state.queue.drop(1).map { it.id }.toSet())

        // An empty library: radio finds nothing and the queue finishes with its message.
        val (empty) = io { TestWav.library(context, storage.root, "Empty") }
        controller.play(empty, listOf(outside3), outside3)
        until { ShadowToast.getTextOfLatestToast() == context.getString(R.string.queue_radio_unavailable) }
        assertFalse(state.isPlaying)
    }

    @Test
    fun replayGainFollowsModeAndPreamp() {
        // Settings go through the app's store; each waits until the controller has applied it.
        fun gain(settings: ReplayGainSettings): Float {
            controller.setReplayGain(settings)
            until { state.replayGainSettings == settings.sanitized() }
            return controller.replayGainProcessor.gain
        }
        gain(ReplayGainSettings())
        controller.play(profile, songs, songs[0])
        until { state.isPlaying }
        controller.setPlayWhenReady(false)
        controller.updateSong(songs[0].copy(replayGain = ReplayGain(trackGain = -6.0, albumGain = -3.0, trackPeak = 0.8, albumPeak = 0.8)))
        assertEquals(1f, controller.replayGainProcessor.gain)

        assertEquals(0.501f, gain(ReplayGainSettings(ReplayGainMode.Track)), 0.001f)
        assertEquals(0.708f, gain(ReplayGainSettings(ReplayGainMode.Album)), 0.001f)
        // +12 dB preamp gives +6 dB, which the 0.8 peak clips to 1.25 unless clipping is allowed.
        assertEquals(1.25f, gain(ReplayGainSettings(ReplayGainMode.Track, preampDb = 12f)), 0.001f)
        assertEquals(1.995f, gain(ReplayGainSettings(ReplayGainMode.Track, 12f, preventClipping = false)), 0.001f)
        assertEquals(1f, gain(ReplayGainSettings()))
    }

    @Test
    fun aLocalPlayCountsAfterHalfTheTrack() {
        val id = songs[0].id
        val before = playCount(id)
        controller.play(profile, songs, songs[0])
        until { state.isPlaying }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(160))
        shadowOf(Looper.getMainLooper()).idle()
        until { playCount(id) == before + 1 }
    }

    private fun playCount(id: String) = io { LocalMusicPreferences(context).states(listOf(id)).getValue(id).playCount }

    private fun queueEndAction(action: QueueEndAction) {
        val save = scope.launch { SettingsStore(context).saveQueueEndAction(action) }
        until { save.isCompleted }
        repeat(5) { idle(20) }
    }

    /** Runs [block] off the main thread while the main looper keeps running, as the app's stores need. */
    private fun <T> io(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        until { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun titles() = state.queue.joinToString(" ") { it.title.removePrefix("Song ") }

    /** Runs the main looper and the player's thread for [ms] of clock time. */
    private fun idle(ms: Long = 100) {
        repeat((ms / 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            shadowOf(controller.player.playbackLooper).idle()
        }
    }

    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            idle(20)
            Thread.sleep(5)
        }
        fail("condition not reached: $state")
    }
}
