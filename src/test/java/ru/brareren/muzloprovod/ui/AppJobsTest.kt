package ru.brareren.muzloprovod.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.brareren.muzloprovod.AppHost
import ru.brareren.muzloprovod.MainActivity
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.playback.RepeatMode

/**
 * The app's jobs, each done through MainActivity as a user does it, on a local folder. Each job is
 * its own class, so that it runs in a JVM of its own (DataStore files are process-wide).
 */
abstract class AppJobsTest {
    @get:Rule
    val temp = TemporaryFolder()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>().also { AppHost.prepareDevice() }

    protected fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    protected val model get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    protected fun click(label: String) {
        compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { index ->
            runCatching { compose.onAllNodes(hasScrollAction())[index].performScrollToNode(hasText(label)) }
        }
        // A dialog's node comes after the screen's, so the last match is the one on top.
        compose.onAllNodesWithText(label).onLast().performClick()
        compose.waitForIdle()
    }

    protected fun clickIcon(label: String) = compose.onNodeWithContentDescription(label).performClick().also { compose.waitForIdle() }

    protected fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        AppHost.runPlayer()
        condition()
    }

    protected fun shown(label: String): Boolean {
        compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { index ->
            runCatching { compose.onAllNodes(hasScrollAction())[index].performScrollToNode(hasText(label, substring = true)) }
        }
        return compose.onAllNodes(hasText(label, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The test folder: tagged FLAC/OGG files in Rock and Jazz/Live, and three five-minute WAVs that play here. */
    protected fun addMusic() {
        val music = File(temp.root, "Music")
        File(javaClass.getResource("/local-music")!!.toURI()).copyRecursively(music)
        listOf("wave a", "wave b", "wave c").forEach { name ->
            val data = 8_000 * 2 * 300
            val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
            File(music, "Waves").apply { mkdirs() }.resolve("$name.wav").writeBytes(wav.array())
        }
        AppHost.addLocalFolder(compose, AppHost.serveFolder(music))
        until { model.uiState.value.songs.size == 7 }
    }
}

@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppJobsTest() {
    @Test
    fun startLeadsToSourcesThenHomeWithTheLibrary() {
        compose.waitForIdle()
        assertEquals(Screen.Sources, model.uiState.value.screen)
        listOf(R.string.nav_home, R.string.nav_library, R.string.nav_favorites, R.string.nav_settings).forEach {
            assertTrue(shown(text(it)))
        }
        addMusic()
        assertEquals(Screen.Home, model.uiState.value.screen)
        click(text(R.string.nav_library))
        assertTrue(shown("Первая") && shown("wave c"))
    }
}

@RunWith(RobolectricTestRunner::class)
class LibraryJobTest : AppJobsTest() {
    @Test
    fun libraryBrowsesAndOpensDetails() {
        addMusic()
        click(text(R.string.nav_library))
        click(text(R.string.albums))
        until { model.uiState.value.browseAlbums.isNotEmpty() }
        click("Живой")
        until { model.uiState.value.detailSongs.map { it.title } == listOf("Третья") }
        clickIcon(text(R.string.back))
        click(text(R.string.genres))
        until { shown("Rock") }
        click("Rock")
        until { model.uiState.value.detailSongs.isNotEmpty() }
        assertTrue(model.uiState.value.detailSongs.all { it.genre.orEmpty().contains("Rock", ignoreCase = true) })
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertEquals(Screen.Library, model.uiState.value.screen)

    }
}

@RunWith(RobolectricTestRunner::class)
class ShareJobTest : AppJobsTest() {
    @Test
    fun sharesALocalTrackByItsContentUri() {
        addMusic()
        click(text(R.string.nav_library))
        compose.onAllNodesWithContentDescription(text(R.string.track_actions))[0].performClick()
        click(text(R.string.share_track))
        until { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals(model.uiState.value.songs.first().id, stream.toString())
    }
}
