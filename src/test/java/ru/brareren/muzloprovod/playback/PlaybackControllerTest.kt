package ru.brareren.muzloprovod.playback

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val folder = File(context.filesDir, "music").apply { mkdirs() }
    private val profile = ServerProfile("local", "Local", Uri.fromFile(folder).toString(), "", "", SourceType.Local)
    private val songs = (1..3).map { song("Song $it") }
    private val controller = PlaybackController(context, NavidromeClient(), scope)
    private val state get() = controller.state.value

    @After
    fun tearDown() {
        controller.release()
        scope.cancel()
    }

    @Test
    fun playsALocalListFromAnIndexAndMovesThroughIt() {
        controller.play(profile, songs, songs[1])
        until { state.isPlaying }
        assertEquals(songs, state.queue)
        assertEquals(songs[1], state.currentSong)

        controller.toggle()
        until { !state.isPlaying }
        controller.toggle()
        until { state.isPlaying }

        controller.next()
        until { state.currentIndex == 2 && state.isPlaying }
        controller.toggle()
        until { !state.isPlaying }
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

    /** Runs the main looper and the player's thread for [ms] of clock time. */
    private fun idle(ms: Long = 100) {
        repeat((ms / 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            shadowOf(controller.player.playbackLooper).idle()
        }
    }

    private fun until(condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            idle(20)
            Thread.sleep(2)
        }
        fail("condition not reached: $state")
    }

    /** A 5-minute silent 16-bit mono WAV, which plays without a decoder. */
    private fun song(title: String): Song {
        val file = File(folder, "$title.wav")
        val data = 8_000 * 2 * 300
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
        file.outputStream().use { it.write(header.array()); it.write(ByteArray(data)) }
        return Song(Uri.fromFile(file).toString(), title, "Artist", "Album", null, 300, false)
    }
}
