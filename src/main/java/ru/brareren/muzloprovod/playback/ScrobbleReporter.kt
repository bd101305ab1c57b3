/*
 * Reports one listening session at a time. begin replaces any current session with a
 * ListeningSession whose callbacks do the reporting. For local sources, only the scrobble callback
 * does anything. For server sources, the start callback sends a now-playing update and the
 * scrobble callback queues a persistent scrobble. sample forwards playback state to the session,
 * and finish takes a last sample before dropping it. All callback work runs on a shared IO scope,
 * so the thread calling the callbacks is not blocked by storage or network.
 */
package ru.brareren.muzloprovod.playback

import android.content.Context
import android.os.SystemClock
import android.util.Log

import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import ru.brareren.muzloprovod.data.LocalMusicLibrary
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.PendingScrobble
import ru.brareren.muzloprovod.data.ScrobbleStore
import ru.brareren.muzloprovod.data.ScrobbleWorker
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType

/**
 * Reports song playback: local plays are recorded in the local library,
 * server plays are sent as now-playing updates and persisted as scrobbles.
 */
internal class ScrobbleReporter(
    context: Context,
    private val client: NavidromeClient
) {
    private val appContext = context.applicationContext
    /**
     * Null when no song is being tracked; sample and finish then do nothing.
     */
    private var session: ListeningSession? = null

    fun begin(server: ServerProfile, song: Song) {
        // The previous song gets its final sample before its session is replaced.
        finish()
        if (server.type == SourceType.Local) {
            // Seconds become milliseconds, so a 245-second song gives 245000.
            session = ListeningSession(
                durationMs = song.durationSeconds * 1_000L,
                monotonicMs = SystemClock::elapsedRealtime,
                wallTimeMs = System::currentTimeMillis,
                onStarted = {},
                onScrobble = { playedAtEpochMs ->
                    ioScope.launch {
                        LocalMusicLibrary(appContext).recordPlayed(song.id, playedAtEpochMs)
                    }
                }
            )
            return
        }

        // Created once per begin, so every retry of this play's scrobble carries the same id.
        val eventId = UUID.randomUUID().toString()
        session = ListeningSession(
            durationMs = song.durationSeconds * 1_000L,
            monotonicMs = SystemClock::elapsedRealtime,
            wallTimeMs = System::currentTimeMillis,
            onStarted = { startedAtEpochMs ->
                ioScope.launch {
                    try {
                        // submission = false marks this as a now-playing update rather than a
                        // scrobble.
                        client.scrobble(server, song.id, startedAtEpochMs, submission = false)
                    } catch (cancelled: CancellationException) {
                        // Cancellation is rethrown so the coroutine still stops when cancelled
                        // instead of being swallowed by the catch below.
                        throw cancelled
                    } catch (_: Exception) {
                        // Now-playing updates are best effort.
                    }
                }
            },
            onScrobble = { playedAtEpochMs ->
                // Scrobbles are persisted and the upload scheduled; on failure
                // this is retried until it succeeds.
                val scrobble = PendingScrobble(
                    eventId = eventId,
                    serverId = server.id,
                    baseUrl = server.baseUrl.trim().trimEnd('/'),
                    username = server.username,
                    songId = song.id,
                    startedAtMs = playedAtEpochMs
                )
                ioScope.launch {
                    // Retries every 5 seconds with no limit until both the enqueue and the
                    // scheduling succeed. If scheduling fails after an enqueue, the enqueue is
                    // repeated with the same event id.
                    while (true) {
                        try {
                            // use closes the store after each attempt, including failed ones.
                            ScrobbleStore(appContext).use { it.enqueue(scrobble) }
                            ScrobbleWorker.schedule(appContext)
                            return@launch
                        } catch (_: Exception) {
                            Log.w(TAG, "Could not persist or schedule scrobble; retrying")
                        }
                        delay(5_000)
                    }
                }
            }
        )
    }

    fun sample(isPlaying: Boolean, durationMs: Long) {
        session?.sample(isPlaying, durationMs)
    }

    fun finish() {
        // Take a final sample before the session is dropped.
        session?.sample(isPlaying = false)
        session = null
    }

    private companion object {
        const val TAG = "ScrobbleReporter"
        /**
         * Shared by all instances. SupervisorJob keeps one failing launch from cancelling the
         * others.
         */
        val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
