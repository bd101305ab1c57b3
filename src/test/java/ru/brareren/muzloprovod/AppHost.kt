package ru.brareren.muzloprovod

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.android.controller.ServiceController
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack
import android.media.AudioTrack
import android.os.SystemClock
import ru.brareren.muzloprovod.playback.PlaybackService
import ru.brareren.muzloprovod.stubs.StubDocumentsProvider

/** What the device gives the app and Robolectric doesn't: the bound playback service and a folder picker's answer. */
object AppHost {
    /**
     * This is the service from the last prepareDevice call. It is kept so the next call can
     * destroy it and runPlayer can reach the player's looper.
     */
    private var running: ServiceController<PlaybackService>? = null

    /** Lets the player's own thread and the main looper's clock run on, as they would on a device. */
    fun runPlayer(ms: Long = 20) {
        // Each 10 ms step advances the main looper and then drains the player's looper, so
        // messages between them are handled in turn. Values below 10 ms do nothing, and 25 runs
        // only two steps (20 ms).
        repeat((ms / 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // This is null before prepareDevice or while there is no player; in that case only the
            // main looper advances.
            running?.get()?.playback?.player?.playbackLooper?.let { shadowOf(it).idle() }
        }
    }

    /**
     * What the device does before the app's code runs: the manifest's startup provider initializes
     * WorkManager, and the app's bindService reaches a real PlaybackService.
     */
    fun prepareDevice() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // WorkManager.initialize throws when called twice in one process, and several tests share
        // a process.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // Destroys the previous test's service, so only one PlaybackService is ever live.
        running?.destroy()
        val controller = Robolectric.buildService(PlaybackService::class.java).create().also { running = it }
        val service = controller.get()
        val bind = Intent(app, PlaybackService::class.java).setAction(PlaybackService.LOCAL_BIND)
        // Robolectric answers bindService for an intent equal to this one with the service's real
        // binder, so the action must match the one the app binds with.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, PlaybackService::class.java), service.onBind(bind),
        )
    }

    /** Serves [folder] through the stand-in document storage; returns its tree URI. */
    fun serveFolder(folder: File): Uri = StubDocumentsProvider.install(folder.absoluteFile.parentFile!!, folder.name)

    /** Adds [tree] as a local source the way a user does: Sources, choose a folder, connect. */
    fun addLocalFolder(compose: AndroidComposeTestRule<*, MainActivity>, tree: Uri) {
        val activity = compose.activity
        compose.onNodeWithText(activity.getString(R.string.choose_music_folder)).performClick()
        compose.waitForIdle()
        // The click launched the picker. The test answers it with RESULT_OK and the tree URI, as
        // if the user had chosen the folder.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        compose.waitForIdle()
        val connect = activity.getString(R.string.connect_selected_folder)
        compose.onNodeWithText(connect).performClick()
        // The connect button disappears once connecting finishes. Scanning can take a while, hence
        // the 20 s limit.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(connect)).fetchSemanticsNodes().isEmpty() }
    }
}

/**
 * Robolectric's audio track has played whatever was written at once; this one plays it at the pace of
 * the test's clock, as a device's does, so a song lasts while the test looks at it.
 */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject
    private lateinit var track: AudioTrack
    private var playedFrames = 0L
    /**
     * -1 means the position has never been read, so the first reading adds no frames.
     */
    private var lastMs = -1L

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val now = SystemClock.uptimeMillis()
        // Frames advance by elapsed ms × sampleRate / 1000, and only while playing. For example,
        // 20 ms at 44100 Hz adds 882 frames.
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING && lastMs >= 0) playedFrames += (now - lastMs) * track.sampleRate / 1000
        lastMs = now
        // The reported position never passes what Robolectric's track reports, so playback cannot
        // run ahead of the written audio.
        playedFrames = minOf(playedFrames, super.getPlaybackHeadPosition().toLong())
        return playedFrames.toInt()
    }

    @Implementation
    override fun flush() {
        super.flush()
        // Flushing discards the written audio, so the position starts again from zero.
        playedFrames = 0
    }
}
