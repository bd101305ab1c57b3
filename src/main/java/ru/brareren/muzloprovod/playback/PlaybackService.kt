/*
 * Hosts the media session for the app and exposes the PlaybackController to in-process code
 * through a local binder. onCreate builds the controller and wraps its player in a
 * ForwardingPlayer. That wrapper sends play, pause and skip calls from session controllers to the
 * controller instead of straight to the player. The session callback catches hardware next and
 * previous key events and routes them the same way. onDestroy releases the controller and the
 * session, then cancels the coroutine scope the controller was given.
 */
package ru.brareren.muzloprovod.playback

import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.view.KeyEvent
import androidx.core.content.IntentCompat
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import ru.brareren.muzloprovod.MainActivity
import ru.brareren.muzloprovod.data.NavidromeClient

class PlaybackService : MediaSessionService() {
    /**
     * Returned from onBind only for the LOCAL_BIND action, so an in-process caller can get the
     * service instance directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): PlaybackService = this@PlaybackService
    }

    /**
     * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var playback: PlaybackController
        private set

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. Main.immediate
     * runs work inline when the caller is already on the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val binder = LocalBinder()
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        playback = PlaybackController(
            context = this,
            client = NavidromeClient(),
            scope = serviceScope,
        )

        // Routes transport controls through the controller so queue logic is applied
        val forwardingPlayer =
            object : ForwardingPlayer(playback.player) {
                override fun play() {
                    playback.setPlayWhenReady(true)
                }

                override fun pause() {
                    playback.setPlayWhenReady(false)
                }

                override fun setPlayWhenReady(playWhenReady: Boolean) {
                    playback.setPlayWhenReady(playWhenReady)
                }

                override fun seekToNext() {
                    playback.next()
                }

                override fun seekToNextMediaItem() {
                    playback.next()
                }

                override fun seekToPrevious() {
                    playback.previous()
                }

                override fun seekToPreviousMediaItem() {
                    playback.previous()
                }

                // Adds the four skip commands even when the wrapped player lacks them, for example
                // with a one-item queue, so controllers still offer skip buttons that reach the
                // controller.
                override fun getAvailableCommands(): Player.Commands =
                    super.getAvailableCommands()
                        .buildUpon()
                        .add(Player.COMMAND_SEEK_TO_NEXT)
                        .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                        .add(Player.COMMAND_SEEK_TO_PREVIOUS)
                        .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                        .build()

                // Checks the extended set from getAvailableCommands, so availability checks agree
                // with what the session advertises.
                override fun isCommandAvailable(command: Int): Boolean =
                    availableCommands.contains(command)
            }

        // The session activity opens MainActivity when the session is tapped. FLAG_IMMUTABLE is
        // required for PendingIntents on recent Android versions.
        session =
            MediaSession
                .Builder(this, forwardingPlayer)
                .setCallback(
                    object : MediaSession.Callback {
                        override fun onMediaButtonEvent(
                            session: MediaSession,
                            controllerInfo: MediaSession.ControllerInfo,
                            intent: Intent,
                        ): Boolean {
                            val keyEvent =
                                IntentCompat.getParcelableExtra(
                                    intent,
                                    Intent.EXTRA_KEY_EVENT,
                                    KeyEvent::class.java,
                                )
                                    ?: return false
                            // Any key other than next or previous returns false, which leaves it
                            // to the default session handling.
                            if (
                                keyEvent.keyCode != KeyEvent.KEYCODE_MEDIA_NEXT &&
                                keyEvent.keyCode != KeyEvent.KEYCODE_MEDIA_PREVIOUS
                            ) {
                                return false
                            }
                            // Only the first ACTION_DOWN acts. ACTION_UP and auto-repeats with
                            // repeatCount 1, 2 and so on are consumed without effect, so holding
                            // the key skips once.
                            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.repeatCount == 0) {
                                if (keyEvent.keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                                    playback.next()
                                } else {
                                    playback.previous()
                                }
                            }
                            return true
                        }
                    },
                ).setSessionActivity(
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(this, MainActivity::class.java),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                    ),
                ).build()
        // The session is a nullable var, so requireNotNull gives addSession a non-null session.
        addSession(requireNotNull(session))
    }

    /**
     * A null intent or any other action falls through to MediaSessionService, which serves media
     * controllers.
     */
    override fun onBind(intent: Intent?): IBinder? =
        if (intent?.action == LOCAL_BIND) {
            binder
        } else {
            super.onBind(intent)
        }

    /**
     * Every controller gets the same session. After onDestroy this returns null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        playback.release()
        session?.release()
        session = null
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Callers must set this action on their bind Intent to receive LocalBinder.
         */
        const val LOCAL_BIND: String = "ru.brareren.muzloprovod.BIND_PLAYBACK"
    }
}
