/*
 * Binds to PlaybackService and passes UI commands to its PlaybackController while copying the
 * controller's state into a StateFlow. Binding starts when the object is built. Commands issued
 * before onServiceConnected wait in pending and run in issue order once the controller arrives. On
 * disconnect the controller is dropped and state falls back to a default PlaybackState. Calls that
 * begin or add playback also start the service, so it is started as well as bound; release() ends
 * the binding and drops queued commands.
 */
package ru.brareren.muzloprovod.playback

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song

class PlaybackConnection(
    context: Context,
    private val scope: CoroutineScope,
) {
    private val appContext = context.applicationContext
    private var controller: PlaybackController? = null
    private var stateJob: Job? = null
    private val pending = mutableListOf<(PlaybackController) -> Unit>()
    private val mutableState = MutableStateFlow(PlaybackState())
    val state: StateFlow<PlaybackState> = mutableState.asStateFlow()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The cast expects the binder returned for the LOCAL_BIND intent to be the service's
            // LocalBinder; any other binder type throws ClassCastException here.
            val playback = (binder as PlaybackService.LocalBinder).getService().playback
            controller = playback
            // Cancelling the old collector first keeps a reconnect from leaving two jobs writing
            // the same state.
            stateJob?.cancel()
            stateJob = scope.launch {
                // Mirror the service's state while bound.
                playback.state.collect { mutableState.value = it }
            }
            // The queue is copied and cleared before replay, so the list is not iterated while it
            // changes; for example, toggle() then next() issued before connecting run in that
            // order here.
            pending.toList().also { pending.clear() }.forEach { it(playback) }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            controller = null
            stateJob?.cancel()
            // Resetting to a default state stops observers from showing a stale song after the
            // service goes away.
            mutableState.value = PlaybackState()
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; the returned flag records whether
     * binding succeeded, and release() relies on it.
     */
    private val bound = appContext.bindService(
        Intent(appContext, PlaybackService::class.java).setAction(PlaybackService.LOCAL_BIND),
        connection,
        Context.BIND_AUTO_CREATE,
    )

    // Runs the action now if bound, otherwise queues it until the service connects.
    private fun command(action: (PlaybackController) -> Unit) {
        controller?.let { action(it) } ?: pending.add(action)
    }

    fun play(
        server: ServerProfile,
        queue: List<Song>,
        song: Song,
        positionMs: Long = 0L,
        directSelection: Boolean = false,
    ) {
        // Starting the service before the command keeps it alive on its own, so later unbinding
        // does not stop playback.
        appContext.startService(Intent(appContext, PlaybackService::class.java))
        command { it.play(server, queue, song, positionMs, directSelection) }
    }

    fun resumeIfIdle(server: ServerProfile, queue: List<Song>, song: Song, positionMs: Long) {
        command { playback ->
            if (playback.state.value.currentSong == null) {
                appContext.startService(Intent(appContext, PlaybackService::class.java))
                playback.play(server, queue, song, positionMs)
            }
        }
    }

    fun playRadio(server: ServerProfile, queue: List<Song>, song: Song) {
        appContext.startService(Intent(appContext, PlaybackService::class.java))
        command { it.playRadio(server, queue, song) }
    }

    fun toggle() = command { it.toggle() }

    fun retryContentRatings() = command { it.retryContentRatings() }

    fun toggleShuffle() = command { it.toggleShuffle() }

    fun cycleRepeat() = command { it.cycleRepeat() }

    fun next() = command { it.next() }

    fun previous() = command { it.previous() }

    fun seekTo(positionMs: Long) = command { it.seekTo(positionMs) }

    fun setVolume(value: Float) = command { it.setVolume(value) }

    fun setReplayGain(settings: ReplayGainSettings) = command { it.setReplayGain(settings) }

    fun moveQueueItem(fromIndex: Int, toIndex: Int) = command { it.moveQueueItem(fromIndex, toIndex) }

    fun enqueue(server: ServerProfile, song: Song, playNext: Boolean) {
        appContext.startService(Intent(appContext, PlaybackService::class.java))
        command { it.enqueue(server, song, playNext) }
    }

    fun restoreQueueItem(
        server: ServerProfile,
        song: Song,
        index: Int,
        previous: PlaybackState,
    ) {
        appContext.startService(Intent(appContext, PlaybackService::class.java))
        command { it.restoreQueueItem(server, song, index, previous) }
    }

    fun clearQueue() = command { it.clearQueue() }

    fun restoreClearedQueue(previous: PlaybackState) = command { it.restoreClearedQueue(previous) }

    fun removeQueueItem(index: Int) = command { it.removeQueueItem(index) }

    fun updateFavorites(ids: Set<String>) = command { it.updateFavorites(ids) }

    fun updateSong(song: Song) = command { it.updateSong(song) }

    fun clear() = command { it.clear() }

    fun release() {
        stateJob?.cancel()
        pending.clear()
        controller = null
        // Unbinding only when bindService returned true avoids the IllegalArgumentException that
        // unbinding an unregistered connection raises.
        if (bound) appContext.unbindService(connection)
    }
}
