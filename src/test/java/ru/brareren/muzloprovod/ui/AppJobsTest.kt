/*
 * Drives MainActivity end to end, one user job per subclass, through Compose test finders. click
 * and shown first scroll every scrollable container towards the label, because lazy lists compose
 * only visible items; until runs the player through AppHost.runPlayer on each poll of waitUntil.
 * addMusic builds the test folder, serves it and adds it as a local source, then waits for the
 * seven-song library. model is looked up on each use, so after a recreate it is the new view
 * model.
 */
package ru.brareren.muzloprovod.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.brareren.muzloprovod.PacedAudioTrack
import org.robolectric.Shadows.shadowOf
import ru.brareren.muzloprovod.AppHost
import ru.brareren.muzloprovod.MainActivity
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.FavoriteOrderStore
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.data.ReplayGainMode
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.ServerStore
import ru.brareren.muzloprovod.playback.RepeatMode
import ru.brareren.muzloprovod.stubs.MetaServiceStub

/**
 * The app's jobs, each done through MainActivity as a user does it, on a local folder. Each job is
 * its own class, so that it runs in a JVM of its own (DataStore files are process-wide).
 */
@Config(shadows = [PacedAudioTrack::class])
abstract class AppJobsTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * also runs when the rule field is built, before the rule launches the activity, so the device
     * is prepared first.
     */
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>().also { AppHost.prepareDevice() }

    /**
     * Formats the resource with args, so formatted labels such as the queue count match the
     * screen.
     */
    protected fun text(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    protected val model get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    protected fun click(label: String) {
        // Indices are counted once; runCatching ignores containers that do not hold the label,
        // since performScrollToNode fails there.
        compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { index ->
            runCatching { compose.onAllNodes(hasScrollAction())[index].performScrollToNode(hasText(label)) }
        }
        // A dialog's node comes after the screen's, so the last match is the one on top.
        compose.onAllNodesWithText(label).onLast().performClick()
        // Waits for the click's recomposition before the next finder runs.
        compose.waitForIdle()
    }

    /**
     * Needs exactly one node with that description; the finder fails on none or several.
     */
    protected fun clickIcon(label: String) = compose.onNodeWithContentDescription(label).performClick().also { compose.waitForIdle() }

    /** Types into the text field labelled [label]; the last one, so a dialog's field wins. */
    protected fun type(label: Int, value: String) =
        compose.onAllNodes(hasSetTextAction() and hasText(text(label))).onLast().performTextInput(value)

    /**
     * Times out after 20 s; the player runs before each check, so playback moves on while waiting.
     */
    protected fun until(condition: () -> Boolean) = compose.waitUntil(20_000) {
        AppHost.runPlayer()
        condition()
    }

    /**
     * Unlike click, returns false instead of failing when nothing matches; substring matching also
     * finds labels inside longer texts.
     */
    protected fun shown(label: String): Boolean {
        compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.forEach { index ->
            runCatching { compose.onAllNodes(hasScrollAction())[index].performScrollToNode(hasText(label, substring = true)) }
        }
        return compose.onAllNodes(hasText(label, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Saves a Navidrome source before the app starts, as if connected earlier: none answers here. */
    protected fun saveNavidromeSource() {
        val home = ServerProfile("home", "Дом", "http://127.0.0.1:9", "me", "secret")
        // Written before the activity starts: subclasses call this from init, which runs before
        // the compose rule launches MainActivity.
        runBlocking(Dispatchers.IO) { ServerStore(ApplicationProvider.getApplicationContext()).save(home) }
    }

    /** Plays [title] from the library's track list, as a user taps it. */
    protected fun playFromLibrary(title: String) {
        click(text(R.string.nav_library))
        click(title)
        // Waits for both, so the song is the tapped one and already playing.
        until { model.playbackState.value.currentSong?.title == title && model.playbackState.value.isPlaying }
    }

    /** The test folder: tagged FLAC/OGG files in Rock and Jazz/Live, and three five-minute WAVs that play here. */
    protected fun addMusic() {
        val music = File(temp.root, "Music")
        // Copies the files from the test resources; !! fails at once if they are absent.
        File(javaClass.getResource("/local-music")!!.toURI()).copyRecursively(music)
        listOf("wave a", "wave b", "wave c").forEach { name ->
            val data = 8_000 * 2 * 300
            // ByteBuffer.allocate fills with zeros, so everything after the 44-byte header is
            // silence.
            val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVE".toByteArray())
                .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8_000).putInt(16_000)
                .putShort(2).putShort(16).put("data".toByteArray()).putInt(data)
            File(music, "Waves").apply { mkdirs() }.resolve("$name.wav").writeBytes(wav.array())
        }
        AppHost.addLocalFolder(compose, AppHost.serveFolder(music))
        // Seven songs: the three WAVs plus four from the resource files.
        until { model.uiState.value.songs.size == 7 }
    }
}

@RunWith(RobolectricTestRunner::class)
class StartJobTest : AppJobsTest() {
    @Test
    fun startLeadsToSourcesThenHomeWithTheLibrary() {
        compose.waitForIdle()
        // With no saved source, the app opens on Sources.
        assertEquals(Screen.Sources, model.uiState.value.screen)
        listOf(R.string.nav_home, R.string.nav_library, R.string.nav_favorites, R.string.nav_settings).forEach {
            assertTrue(shown(text(it)))
        }
        addMusic()
        // Adding the first folder moves the app to Home.
        assertEquals(Screen.Home, model.uiState.value.screen)
        click(text(R.string.nav_library))
        // Checks a title from the resource files and a WAV title.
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
        // Albums load after the tab is chosen, so the list is awaited before clicking.
        until { model.uiState.value.browseAlbums.isNotEmpty() }
        click("Живой")
        until { model.uiState.value.detailSongs.map { it.title } == listOf("Третья") }
        val artist = model.uiState.value.detailSongs.single().artist
        // A node that also holds the title is the track row; excluding it leaves the artist link.
        compose.onNode(hasText(artist) and hasClickAction() and !hasText("Третья")).performClick()
        until { (model.uiState.value.detailTarget as? DetailTarget.Artist)?.name == artist }
        // Back pops one level: from the artist to the album, then out of details.
        clickIcon(text(R.string.back))
        until { model.uiState.value.detailTarget is DetailTarget.Album }
        clickIcon(text(R.string.back))
        click(text(R.string.genres))
        until { shown("Rock") }
        click("Rock")
        until { model.uiState.value.detailSongs.isNotEmpty() }
        // orEmpty turns a missing genre into an empty string, which fails the check.
        assertTrue(model.uiState.value.detailSongs.all { it.genre.orEmpty().contains("Rock", ignoreCase = true) })
        // The system back from a genre's songs returns to the Library screen.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertEquals(Screen.Library, model.uiState.value.screen)

        click(text(R.string.artists))
        // Both the tab and the artist, since the artist list fills after the tab switches.
        until { model.uiState.value.libraryTab == LibraryTab.Artists && shown("Другой") }
        click("Другой")
        until { (model.uiState.value.detailTarget as? DetailTarget.Artist)?.name == "Другой" }
        until { model.uiState.value.detailSongs.map { it.title } == listOf("Третья") }
        clickIcon(text(R.string.back))
        click(text(R.string.folders))
        click("Jazz")
        // Folder paths start with the served folder's name, Music.
        until { (model.uiState.value.detailTarget as? DetailTarget.Folder)?.path == "Music/Jazz" }
        click("Live")
        until { model.uiState.value.detailSongs.map { it.title } == listOf("Третья") }
        clickIcon(text(R.string.back))
        // Back from Live returns to its parent folder, then to the Library, where the top-level
        // Waves folder shows.
        until { (model.uiState.value.detailTarget as? DetailTarget.Folder)?.path == "Music/Jazz" }
        clickIcon(text(R.string.back))
        until { model.uiState.value.screen == Screen.Library }
        assertTrue(shown("Waves"))

        // The Artists tab is still the library's tab; Home's search still finds tracks.
        click(text(R.string.nav_home))
        // Home keeps its scroll position; the search field is at its top.
        compose.onAllNodes(hasScrollAction())[0].performScrollToNode(hasSetTextAction())
        compose.onNode(hasSetTextAction()).performTextInput("Трет")
        // Waits for the model's result and for it to appear on screen.
        until { model.uiState.value.searchSongs.map { it.title } == listOf("Третья") && shown("Третья") }
    }
}

@RunWith(RobolectricTestRunner::class)
class ShareJobTest : AppJobsTest() {
    @Test
    fun sharesALocalTrackByItsContentUri() {
        addMusic()
        click(text(R.string.nav_library))
        // The library's lists share through Navidrome only; a local track is shared from its album.
        click(text(R.string.albums))
        click("Живой")
        until { model.uiState.value.detailSongs.isNotEmpty() }
        // The album holds one track, so the first actions button is its own.
        compose.onAllNodesWithContentDescription(text(R.string.track_actions))[0].performClick()
        click(text(R.string.share_track))
        // Polled until the share chooser has been started.
        until { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // The chooser wraps the send intent; its stream is the shared track.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        // The local song's id is itself the content URI.
        assertEquals(model.uiState.value.detailSongs.single().id, stream.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class PlayJobTest : AppJobsTest() {
    private val playback get() = model.playbackState.value

    private fun trackAction(title: String, label: Int) {
        // The last menu is gone first: while it fades out, its items are still found.
        until { compose.onAllNodesWithText(text(R.string.play_next)).fetchSemanticsNodes().isEmpty() }
        // Each poll taps the row's actions button until the menu's item shows; shown scrolls the
        // row into view first.
        until {
            val open = compose.onAllNodesWithText(text(label)).fetchSemanticsNodes().isNotEmpty()
            // hasAnyAncestor limits the button to the row holding title.
            if (!open && shown(title)) compose.onNode(hasContentDescription(text(R.string.track_actions)) and hasAnyAncestor(hasText(title))).performClick()
            open
        }
        click(text(label))
    }

    @Test
    fun playsAndControlsPlaybackAndTheQueue() {
        addMusic()
        playFromLibrary("wave b")
        // The checks below are made while paused, so that the song stays where the test put it.
        clickIcon(text(R.string.pause))
        until { !playback.isPlaying }
        clickIcon(text(R.string.play))
        until { playback.isPlaying }
        clickIcon(text(R.string.pause))
        until { !playback.isPlaying }
        val index = playback.currentIndex
        clickIcon(text(R.string.next))
        until { playback.currentIndex == index + 1 }
        // Previous at a position under 5 s goes back a song; right after next, while paused, the
        // position is near zero.
        clickIcon(text(R.string.previous))
        until { playback.currentIndex == index }

        // The mini player is the clickable node that holds the queue-end button.
        val mini = hasClickAction() and hasAnyDescendant(hasContentDescription(text(R.string.queue_end_stop)))
        compose.onNode(mini).performTouchInput { this.click(Offset(20f, centerY)) }
        until { model.uiState.value.screen == Screen.Player }
        // Set through the view model, not a gesture.
        model.seekTo(30_000)
        until { playback.positionMs >= 30_000 }
        // Past its first 5 s, previous restarts the track.
        clickIcon(text(R.string.previous))
        // Same index with a position under 5 s shows a restart, not a step back.
        until { playback.currentIndex == index && playback.positionMs < 5_000 }
        clickIcon(text(R.string.shuffle))
        until { playback.shuffleEnabled }
        assertEquals("wave b", playback.queue.first().title)
        // Seven distinct ids: shuffling kept every song once.
        assertEquals(7, playback.queue.map { it.id }.toSet().size)
        // The repeat button's description follows its mode: off is tapped to get all, then all to
        // get one.
        clickIcon(text(R.string.repeat_off))
        clickIcon(text(R.string.repeat_all))
        until { playback.repeatMode == RepeatMode.One }
        model.setVolume(0f)
        until { playback.volume == 0f }
        click(text(R.string.queue_count, 7))
        until { model.uiState.value.screen == Screen.Queue }
        // A snapshot, since the live queue changes with each action below.
        val queue = playback.queue
        trackAction(queue[2].title, R.string.play_next)
        // Play next moves that song right after the current one, to index 1.
        until { playback.queue[1] == queue[2] }
        trackAction(queue[1].title, R.string.add_to_queue)
        // Moved, not copied: the queue stays at seven, as the removal down to six below shows.
        until { playback.queue.last() == queue[1] }
        val moved = playback.queue[2]
        // Called for its scrolling, so the row is on screen before the drag.
        shown(moved.title)
        // Dragged up 12 × 8 = 96 px from its centre.
        compose.onNodeWithContentDescription(moved.title, useUnmergedTree = true).performTouchInput {
            down(center)
            repeat(12) { moveBy(Offset(0f, -8f)) }
            up()
        }
        until { playback.queue[1] == moved }
        trackAction(playback.queue[1].title, R.string.remove_from_queue)
        until { playback.queue.size == 6 }
        click(text(R.string.undo))
        until { playback.queue.size == 7 }
        click(text(R.string.clear_queue))
        // Clearing leaves a single song; undo brings all seven back.
        until { playback.queue.size == 1 }
        click(text(R.string.undo))
        until { playback.queue.size == 7 }
    }
}

@RunWith(RobolectricTestRunner::class)
class RadioJobTest : AppJobsTest() {
    private val playback get() = model.playbackState.value

    private fun playFoundSong() {
        // Plays the search result, the only match.
        click("untagged")
        until { playback.currentSong?.title == "untagged" && playback.isPlaying }
    }

    @Test
    fun queueEndRadioStopManualRadioReplayGainAndFavourite() {
        addMusic()
        // Home's search field is the only text field on screen, as onNode needs.
        compose.onNode(hasSetTextAction()).performTextInput("untagged")
        until { model.uiState.value.searchSongs.map { it.title } == listOf("untagged") }
        // The queue end action starts as radio: the one-song queue goes on with the library.
        playFoundSong()
        // A one-song queue that grows shows that radio added songs.
        until { playback.queue.size > 1 }

        click(text(R.string.nav_settings))
        click(text(R.string.playback_settings))
        click(text(R.string.queue_end_stop))
        // Awaited in the model, so the next play uses Stop.
        until { model.uiState.value.queueEndAction == QueueEndAction.Stop }
        click(text(R.string.nav_home))
        playFoundSong()
        until { !playback.isPlaying }
        // More player time after it stops, so a late addition would show.
        AppHost.runPlayer(1_000)
        // Under Stop the queue keeps its one song.
        assertEquals(1, playback.queue.size)

        playFromLibrary("wave a")
        val mini = hasClickAction() and hasAnyDescendant(hasContentDescription(text(R.string.queue_end_stop)))
        compose.onNode(mini).performTouchInput { this.click(Offset(20f, centerY)) }
        until { model.uiState.value.screen == Screen.Player }
        clickIcon(text(R.string.favorite))
        until { model.uiState.value.favorites.map { it.title } == listOf("wave a") }
        clickIcon(text(R.string.more))
        click(text(R.string.replay_gain))
        click(text(R.string.replay_gain_album))
        click(text(R.string.save))
        // The album mode reaches the playback state only after save.
        until { playback.replayGainSettings.mode == ReplayGainMode.Album }
        clickIcon(text(R.string.more))
        click(text(R.string.start_radio))
        // Manual radio keeps the current song first and adds more after it.
        until { playback.queue.size > 1 && playback.queue.first().title == "wave a" }

        clickIcon(text(R.string.collapse_player))
        click(text(R.string.nav_favorites))
        // The favourite added in the player shows on the Favorites screen.
        assertTrue(shown("wave a"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ResumeJobTest : AppJobsTest() {
    @Test
    fun queueAndPositionComeBackAfterARestart() {
        addMusic()
        playFromLibrary("wave b")
        clickIcon(text(R.string.pause))
        // Seeking while paused keeps the position at 30 s.
        model.seekTo(30_000)
        // Both paused and seeked, so the saved state holds that position.
        until { !model.playbackState.value.isPlaying && model.playbackState.value.positionMs >= 30_000 }
        val queue = model.playbackState.value.queue

        // The app is started again: a new view model and a new playback service.
        compose.activity.viewModelStore.clear()
        // Prepared again, as before the first start.
        AppHost.prepareDevice()
        compose.activityRule.scenario.recreate()
        // The restarted app offers the saved queue before playing anything.
        until { model.uiState.value.savedQueue?.currentSong?.title == "wave b" }
        click(text(R.string.home_continue))
        until { model.playbackState.value.currentSong?.title == "wave b" }
        assertEquals(queue, model.playbackState.value.queue)
        // At least 30 s, since playback may have run on after continuing.
        assertTrue(model.playbackState.value.positionMs >= 30_000)
    }
}

@RunWith(RobolectricTestRunner::class)
class FavoritesOrderJobTest : AppJobsTest() {
    private fun favourites() = model.uiState.value.favorites.map { it.title }

    @Test
    fun favouritesKeepTheOrderTheyAreDraggedTo() {
        addMusic()
        click(text(R.string.nav_library))
        click(text(R.string.folders))
        click("Waves")
        until { model.uiState.value.detailSongs.size == 3 }
        // Marks each WAV from its own row and waits until the model lists it, so the three are
        // added in turn.
        listOf("wave a", "wave b", "wave c").forEach { title ->
            compose.onNode(hasContentDescription(text(R.string.add_favorite)) and hasAnyAncestor(hasText(title))).performClick()
            until { title in favourites() }
        }
        clickIcon(text(R.string.back))
        click(text(R.string.nav_favorites))
        val before = favourites()
        // The third favourite is dragged up 96 px, over the second.
        compose.onNodeWithContentDescription(before[2], useUnmergedTree = true).performTouchInput {
            down(center)
            repeat(12) { moveBy(Offset(0f, -8f)) }
            up()
        }
        // Expected: second and third swap, first stays.
        val moved = listOf(before[0], before[2], before[1])
        until { favourites() == moved }
        // Tops of the rows in the expected order; if sorting leaves them equal, the screen shows
        // them top to bottom in that order.
        val shownOrder = moved.map { compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(shownOrder.sorted(), shownOrder)
        // A list that holds one song twice is left as it is; it does not run out of songs.
        val twice = model.uiState.value.favorites.let { it + it.first() }
        // Reversed distinct ids against a list with a duplicate: the list comes back unchanged.
        assertEquals(twice, twice.reorderVisibleFavorites(twice.map { it.id }.distinct().reversed()))

        // Once the order is saved, the app is started again and reads it back.
        val saved = model.uiState.value.favorites.map { it.id }
        val server = model.uiState.value.selectedServer!!
        val store = FavoriteOrderStore(compose.activity)
        // Polled until the stored order matches, so the restart reads the new order.
        until { runBlocking(Dispatchers.IO) { store.load(server) } == saved }
        compose.activity.viewModelStore.clear()
        AppHost.prepareDevice()
        compose.activityRule.scenario.recreate()
        // After the restart the dragged order comes back from the store.
        until { favourites() == moved }
    }
}

@RunWith(RobolectricTestRunner::class)
class SourcesJobTest : AppJobsTest() {
    private fun openSources() {
        click(text(R.string.nav_settings))
        click(text(R.string.nav_sources))
        until { model.uiState.value.screen == Screen.Sources }
    }

    /**
     * Runs before the rule launches the activity, so the app starts with this source.
     */
    init {
        saveNavidromeSource()
    }

    @Test
    fun addsSelectsAndDeletesSources() {
        // The saved Navidrome source answers nothing: its public shares show the error and a retry.
        until { model.uiState.value.screen == Screen.Home }
        click(text(R.string.nav_settings))
        click(text(R.string.public_shares))
        until { model.uiState.value.publicSharesError != null }
        assertTrue(shown(model.uiState.value.publicSharesError!!) && shown(text(R.string.retry)))

        // Sources is opened, the folder added, then Sources opened again, since addMusic leaves
        // the app on Home.
        openSources()
        addMusic()
        openSources()
        click(text(R.string.connect_navidrome))
        type(R.string.server_address, "http://127.0.0.1:9/")
        type(R.string.server_username, "me")
        type(R.string.password, "secret")
        click(text(R.string.connect))
        // The connection fails and its error is shown.
        until { model.uiState.value.connectionError != null }
        assertTrue(shown(model.uiState.value.connectionError!!))
        click(text(R.string.cancel))
        // The failed connection added nothing: only the Navidrome source and the Music folder.
        assertEquals(2, model.uiState.value.servers.size)

        // A second folder: it becomes the selection, then the first one is chosen again.
        val waves = File(temp.root, "Waves").apply { mkdirs() }
        // The new folder holds one copied WAV.
        File(temp.root, "Music/Waves/wave a.wav").copyTo(waves.resolve("wave a.wav"))
        AppHost.addLocalFolder(compose, AppHost.serveFolder(waves))
        // Three sources, and the new folder, selected, opens Home.
        until { model.uiState.value.servers.size == 3 && model.uiState.value.screen == Screen.Home }
        openSources()
        click("Music")
        until { model.uiState.value.selectedServer?.name == "Music" && model.uiState.value.screen == Screen.Home }

        // Choosing another folder for the selected source loads that folder's library.
        openSources()
        val live = File(temp.root, "Live").also { File(temp.root, "Music/Jazz/Live").copyRecursively(it) }
        compose.onNode(hasContentDescription(text(R.string.source_actions)) and hasAnyAncestor(hasText("Music"))).performClick()
        click(text(R.string.edit_server))
        click(text(R.string.choose_music_folder))
        // The folder picker's intent is answered with the served Live folder, as a user's choice
        // would be.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult.intent
        shadowOf(compose.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(AppHost.serveFolder(live)))
        click(text(R.string.save_selected_folder))
        // Only "Третья" lives in Jazz/Live, so the library now holds just that track.
        until { model.uiState.value.songs.map { it.title } == listOf("Третья") }

        compose.onNode(hasContentDescription(text(R.string.source_actions)) and hasAnyAncestor(hasText("Waves"))).performClick()
        click(text(R.string.delete_source))
        click(text(R.string.delete))
        // Deleting the unselected Waves source leaves the selection on Music.
        until { model.uiState.value.servers.map { it.name }.toSet() == setOf("Дом", "Music") }
        assertEquals("Music", model.uiState.value.selectedServer?.name)
    }
}

@RunWith(RobolectricTestRunner::class)
class RatingsJobTest : AppJobsTest() {
    /**
     * Started when the test instance is built, with the same secret the test types as the token;
     * stopped after each test.
     */
    private val service = MetaServiceStub.start(0, "secret")

    init {
        // The service rates a Navidrome source's tracks.
        saveNavidromeSource()
    }

    @After
    fun stopService() = service.stop()

    @Test
    fun connectsTheRatingsServiceAndTurnsOnTheSafeFilter() {
        until { model.uiState.value.screen == Screen.Home }
        click(text(R.string.nav_settings))
        click(text(R.string.nav_sources))
        click(text(R.string.meta_connect))
        type(R.string.meta_url, service.url)
        type(R.string.meta_token, "secret")
        // Registering is awaited through the busy flag before connecting.
        click(text(R.string.meta_register_navidrome))
        until { !model.uiState.value.meta.busy }
        click(text(R.string.meta_connect))
        // Connected only when the service is configured and the source is ready.
        until { model.uiState.value.meta.let { it.configured && it.sourceReady } }
        assertTrue(shown(text(R.string.meta_connected) + ": " + service.url))

        click(text(R.string.nav_settings))
        click(text(R.string.safe_content_title))
        until { model.uiState.value.screen == Screen.MetaSettings }
        // The switch is the only toggleable node on this screen, as onNode needs.
        compose.onNode(isToggleable()).performClick()
        until { model.uiState.value.meta.filterEnabled }
        // The switch itself shows on, not only the model's flag.
        compose.onNode(isToggleable()).assertIsOn()
    }
}
