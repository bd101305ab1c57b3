/*
 * Keeps a StateFlow of rating state for the current play queue, and redoes the load whenever the
 * settings change, the queue is replaced or a retry is asked for. A new load cancels the one still
 * running. Each load binds all queued tracks to one rating source, checks that the backend is
 * healthy, and then describes, restores and refreshes ratings through a repository whose emissions
 * are merged into the state. A second coroutine applies changes published on RatingChanges when
 * their service and source match. release stops both coroutines.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import ru.brareren.muzloprovod.data.network.MetaApi
import ru.brareren.muzloprovod.data.network.ResolveMetaSourceRequest
import ru.brareren.muzloprovod.data.network.createMetaApi
import ru.brareren.muzloprovod.data.network.validateMetaTrack

class QueueRatings internal constructor(
    private val settings: QueueRatingSettings,
    private val scope: CoroutineScope,
    private val apiFactory: (MetaConfiguration) -> MetaApi,
    private val cacheFactory: (MetaConfiguration) -> RatingCache,
) {
    constructor(context: Context, scope: CoroutineScope) : this(
        settings = StoredQueueRatingSettings(context),
        scope = scope,
        apiFactory = { config -> createMetaApi(config.baseUrl, config.token) },
        cacheFactory = { config -> MetaRatingCache(context, config.baseUrl) },
    )

    /**
     * Holds the profile, distinct track ids and songs; a new value restarts the load through
     * combine.
     */
    private val queue = MutableStateFlow<Triple<ServerProfile?, List<String>, List<Song>>>(
        Triple(null, emptyList(), emptyList())
    )
    /**
     * Changed only by retry, so combine emits again and reloads an unchanged queue.
     */
    private val retry = MutableStateFlow(0L)
    private val mutableState = MutableStateFlow(QueueRatingState())
    val state: StateFlow<QueueRatingState> = mutableState.asStateFlow()
    /**
     * Points at the repository of the running load so that outside changes reach it; the load
     * resets it when it starts and when it finishes.
     */
    private var activeRepository: MetaRatingsRepository? = null
    private val writes = scope.launch {
        RatingChanges.events.collect { change ->
            val current = state.value
            // Changes are dropped if they are for another service or arrive before a source is
            // resolved. Keys with a different sourceId are filtered out, and the rest are re-keyed
            // by trackId and marked Loaded.
            if (current.service == change.service && current.sourceId != null) {
                val values = change.values
                    .filterKeys { it.sourceId == current.sourceId }
                    .mapKeys { it.key.trackId }
                    .mapValues { RatingState(it.value, RatingLoadStatus.Loaded) }
                mutableState.value = current.copy(ratings = current.ratings + values)
                // The repository gets the unfiltered map, including keys of other sources.
                activeRepository?.acceptConfirmed(change.values)
            }
        }
    }
    private val job = scope.launch {
        // A failing settings flow still triggers one load with the current queue.
        combine(settings.changes.catch { emit(Unit) }, queue, retry) { changes, next, _ -> changes to next }
            .collectLatest { (_, next) ->
                val (profile, ids, songs) = next
                // Every state below belongs to this account and exactly these tracks.
                val base = QueueRatingState(account = profile?.accountKey(), trackIds = ids.toSet())
                // Cleared first, so writes that arrive during setup don't reach the previous
                // load's repository.
                activeRepository = null
                mutableState.value = base.copy(loading = true, service = profile?.baseUrl.orEmpty())
                // Cancellation is rethrown so collectLatest can stop a load that has been
                // replaced; any other error ends this run with a failure message.
                val (config, enabled) = runCatching { settings.configuration() to settings.enabled() }.getOrElse {
                    if (it is CancellationException) throw it
                    mutableState.value = base.copy(
                        failure = it.message ?: "Could not read rating settings",
                        service = profile?.baseUrl.orEmpty(),
                    )
                    return@collectLatest
                }
                // A blank base URL counts as disabled; service then falls back to the profile's
                // address.
                if (!enabled || config.baseUrl.isBlank()) {
                    mutableState.value = base.copy(enabled = false, service = config.baseUrl.ifBlank { profile?.baseUrl.orEmpty() })
                    return@collectLatest
                }
                val sourceByTrackId = sourceIds(config, profile, ids)
                // An empty queue fails too. Example: for ids [a, b] with only a in the map, b
                // failed validation, so the whole queue reports missing identity.
                if (ids.isEmpty() || ids.any { it !in sourceByTrackId }) {
                    mutableState.value = base.copy(
                        enabled = true,
                        service = config.baseUrl,
                        failure = "Track identity is unavailable",
                    )
                    return@collectLatest
                }
                // singleOrNull gives null if the ids map to more than one source.
                val sourceId = ids.mapNotNull(sourceByTrackId::get).distinct().singleOrNull()
                if (sourceId == null) {
                    mutableState.value = base.copy(
                        enabled = true,
                        service = config.baseUrl,
                        failure = "Ratings cannot be mixed across services",
                    )
                    return@collectLatest
                }
                mutableState.value = base.copy(enabled = true, loading = true, service = config.baseUrl, sourceId = sourceId)
                val api = try {
                    // require throws when the health status isn't "ok", and that is handled like a
                    // failure to create the API.
                    apiFactory(config).also { require(it.health().status == "ok") }
                } catch (exception: Exception) {
                    if (exception is CancellationException) throw exception
                    mutableState.value = base.copy(
                        enabled = true,
                        service = config.baseUrl,
                        sourceId = sourceId,
                        failure = exception.message ?: "Backend is unavailable",
                    )
                    return@collectLatest
                }
                val repository = MetaRatingsRepository(api, cacheFactory(config))
                activeRepository = repository
                // Runs as a child of this load, so a newer queue cancels it as well.
                val collector = launch {
                    repository.states.collect { values ->
                        mutableState.value = state.value.copy(
                            ratings = state.value.ratings + values
                                .filterKeys { it.sourceId == sourceId }
                                .mapKeys { it.key.trackId },
                        )
                    }
                }
                val keys = ids.map { RatingKey(sourceId, it) }
                // If this run is cancelled, isActive is false, so activeRepository is not cleared
                // here.
                try {
                    repository.describe(sourceId, songs)
                    repository.restore(keys)
                    repository.refresh(keys)
                } finally {
                    collector.cancel()
                    if (isActive) activeRepository = null
                }
                // Read once more after the collector stopped, so the last ratings are never missed.
                val loaded = repository.states.value.filterKeys { it.sourceId == sourceId }
                // A single Error status among the loaded ratings sets a generic failure; otherwise
                // the failure is cleared.
                mutableState.value = state.value.copy(
                    ratings = state.value.ratings + loaded.mapKeys { it.key.trackId },
                    loading = false,
                    failure = if (loaded.values.any { it.status == RatingLoadStatus.Error }) "Ratings could not be loaded" else null,
                )
            }
    }

    /**
     * Every queued track belongs to the source bound to the profile's address. An address with no
     * binding yet is resolved through the service and remembered; ids the service can't take are
     * left out, and an unknown source gives an empty map.
     */
    private suspend fun sourceIds(config: MetaConfiguration, profile: ServerProfile?, ids: List<String>): Map<String, String> {
        // With no profile the map is empty, and the caller reports that track identity is
        // unavailable.
        val address = profile?.baseUrl ?: return emptyMap()
        // A stored binding is reused; otherwise the source is resolved once and saved under the
        // service URL and address pair.
        val sourceId = settings.binding(config.baseUrl, address) ?: try {
            apiFactory(config).resolveSource(ResolveMetaSourceRequest(address)).sourceId
                .also { settings.saveBinding(config.baseUrl, address, it) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (ignored: Exception) {
            return emptyMap()
        }
        // Ids for which validateMetaTrack throws are left out.
        return ids.filter { runCatching { validateMetaTrack(sourceId, it) }.isSuccess }.associateWith { sourceId }
    }

    fun update(profile: ServerProfile?, ids: List<String>, songs: List<Song> = emptyList()) {
        // distinct drops duplicate ids and keeps the first occurrence of each.
        queue.value = Triple(profile, ids.distinct(), songs)
    }

    fun retry() {
        // Shows loading only while ratings are enabled; the counter bump then forces a reload.
        mutableState.value = state.value.copy(loading = state.value.enabled)
        retry.value += 1
    }

    /**
     * Stops both coroutines; nothing restarts them afterwards.
     */
    fun release() {
        job.cancel()
        writes.cancel()
    }
}
