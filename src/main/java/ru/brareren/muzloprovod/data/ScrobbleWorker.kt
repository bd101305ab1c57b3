/*
 * Sends queued scrobbles as background work and tells WorkManager whether to run again. doWork
 * loads the saved servers and walks every pending event. Each event goes to the first server it
 * matches and is acknowledged only after that send returns. A server that throws once is skipped
 * for the rest of the run, and any failure makes the whole run ask for a retry. schedule enqueues
 * the worker under one unique name, so runs queue up instead of overlapping.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ScrobbleWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val client = NavidromeClient()
        var servers = ServerStore(applicationContext).load()
        var retry = false
        val failedServers = mutableSetOf<String>()
        ScrobbleStore(applicationContext).use { store ->
            for (pending in store.pending()) {
                // Events with no matching server are neither sent nor acknowledged, and they do
                // not cause a retry.
                val server = servers.firstOrNull { pending.matches(it) } ?: continue
                // Skip servers that already failed during this run
                if (server.id in failedServers) continue
                try {
                    client.scrobble(server, pending.songId, pending.startedAtMs)
                    store.acknowledge(pending.eventId)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    retry = true
                    // Later events for this server stay pending until the retry run, which reads
                    // store.pending() again.
                    failedServers += server.id
                }
            }
        }
        // WorkManager reschedules a retry with the backoff set in schedule, starting near 30 s and
        // doubling: 60 s, then 120 s.
        if (retry) Result.retry() else Result.success()
    }

    companion object {
        fun schedule(context: Context) {
            val request = OneTimeWorkRequestBuilder<ScrobbleWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            // APPEND_OR_REPLACE puts this request after any run queued under the same name, or
            // replaces that chain if it failed or was cancelled.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("navidrome-scrobbles", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
    }
}
