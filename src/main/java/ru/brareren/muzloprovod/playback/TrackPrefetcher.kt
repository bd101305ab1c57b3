/*
 * Downloads the upcoming songs into the playback stream cache while a Navidrome source is playing,
 * so they can start without waiting on the network. Each call to update compares the account and
 * the ordered next-song ids with the last call; a change cancels the old work and resets the
 * completion and failure state. A single coroutine then writes each song in turn through a
 * CacheWriter on the IO dispatcher. The fields are shared by update, cancel and that coroutine,
 * and the running writer is kept in an AtomicReference so that cancel can stop a download already
 * in progress.
 */
package ru.brareren.muzloprovod.playback

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.media3.datasource.cache.CacheWriter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey

internal class TrackPrefetcher(
    context: Context,
    private val client: NavidromeClient,
    private val scope: CoroutineScope,
) {
    private val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Identifies which account and song order the completion flag, failure time and job belong to;
     * it is null after cancel, so the next update always resets them.
     */
    private var prefetchSignature: String? = null
    private var prefetchJob: Job? = null
    private var prefetchComplete: Boolean = false
    private var lastPrefetchFailureMs: Long = 0L
    /**
     * Coroutine cancellation does not interrupt the blocking cache() call, so cancel stops the
     * download through this reference.
     */
    private val activePrefetchWriter = java.util.concurrent.atomic.AtomicReference<CacheWriter?>()

    fun update(
        profile: ServerProfile?,
        state: PlaybackState,
    ) {
        val navidromeProfile = profile?.takeIf { it.type == SourceType.Navidrome }
        val nextSongs = state.nextSongsToPrefetch()
        if (navidromeProfile == null || nextSongs.isEmpty() || !state.isPlaying) {
            cancel()
            return
        }

        // For account key "k" and next songs a then b, this gives "k:a:b"; reordering the songs
        // also counts as a change.
        val signature = navidromeProfile.accountKey() + ":" + nextSongs.joinToString(":") { it.id }
        if (signature != prefetchSignature) {
            cancel()
            prefetchSignature = signature
            prefetchComplete = false
            lastPrefetchFailureMs = 0L
        }

        // Skipping while the job is active keeps a second prefetch of the same list from starting
        // on repeated updates.
        if (prefetchComplete || prefetchJob?.isActive == true || connectivityManager.activeNetwork == null) return
        val elapsedMs = SystemClock.elapsedRealtime()
        // After a failed prefetch, wait a minute before trying again.
        if (lastPrefetchFailureMs != 0L && elapsedMs - lastPrefetchFailureMs < 60_000L) return

        val previousJob = prefetchJob
        prefetchJob =
            scope.launch {
                // Cancellation is cooperative, so the old job may still be writing; joining it
                // first keeps two writers from running at once.
                previousJob?.join()
                try {
                    kotlinx.coroutines.withContext(Dispatchers.IO) {
                        nextSongs.forEach { song ->
                            ensureActive()
                            val writer =
                                PlaybackStreamCache.writer(
                                    context = appContext,
                                    url = client.streamUrl(navidromeProfile, song.id),
                                    key = PlaybackStreamCache.cacheKey(navidromeProfile, song.id),
                                )
                            activePrefetchWriter.set(writer)
                            try {
                                ensureActive()
                                writer.cache()
                            } finally {
                                // Clears the slot only if it still holds this writer, so a writer
                                // set by a newer job is not lost.
                                activePrefetchWriter.compareAndSet(writer, null)
                            }
                        }
                    }
                    prefetchComplete = true
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) {
                    // With the 60 000 ms check above, a failure at 100 000 ms blocks retries until
                    // 160 000 ms, unless the signature changes first.
                    lastPrefetchFailureMs = SystemClock.elapsedRealtime()
                }
            }
    }

    fun cancel() {
        prefetchJob?.cancel()
        activePrefetchWriter.getAndSet(null)?.cancel()
        prefetchSignature = null
    }
}
