/*
 * Tracks one rating state per source and track for a remote rating API, with an optional local
 * cache, and publishes the states as a StateFlow. Callers register track descriptors with
 * describe, can fill gaps from the cache with restore, then load from the API with refresh. set
 * and the batch methods write through the API, update state, save to the cache and report the
 * values as confirmed. Every public method except describe runs under one mutex shared across
 * instances. A 401 response sets a flag that makes refresh and set return early until
 * retryAuthorization or a successful batch call clears it.
 */
package ru.brareren.muzloprovod.data

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException
import ru.brareren.muzloprovod.data.network.BatchRatingsRequest
import ru.brareren.muzloprovod.data.network.DeleteBatchRatingsRequest
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.data.network.MetaApi
import ru.brareren.muzloprovod.data.network.MetaRating
import ru.brareren.muzloprovod.data.network.MetaTrack
import ru.brareren.muzloprovod.data.network.ResolveRatingsRequest
import ru.brareren.muzloprovod.data.network.SetRatingRequest
import ru.brareren.muzloprovod.data.network.metaTrack
import ru.brareren.muzloprovod.data.network.validateMetaTrack

class MetaRatingsRepository(private val api: MetaApi, private val cache: RatingCache? = null) {
    /**
     * The state map is never mutated in place: each write assigns a new map, so collectors of
     * states see whole snapshots.
     */
    private val mutableStates = MutableStateFlow<Map<RatingKey, RatingState>>(emptyMap()); val states: StateFlow<Map<RatingKey, RatingState>> = mutableStates.asStateFlow(); private val mutex = operations
    /**
     * describe writes descriptors without the mutex, so they use a concurrent map;
     * authorizationFailed is read and written only inside locked methods.
     */
    private val descriptors = ConcurrentHashMap<RatingKey, MetaTrack>(); private var authorizationFailed = false

    /**
     * Builds a fresh RatingState for each key, so any earlier failure, pending flag or operation
     * is dropped.
     */
    suspend fun acceptConfirmed(values: Map<RatingKey, MetaRating>) = mutex.withLock {
        values.forEach { (key, rating) -> update(key) { RatingState(rating, RatingLoadStatus.Loaded) } }
    }

    /**
     * Registering the same song again overwrites its descriptor.
     */
    fun describe(sourceId: String, songs: Collection<Song>) { songs.forEach { song -> descriptors[RatingKey(sourceId, song.id)] = song.metaTrack() } }
    /**
     * Unregistered keys fall back to a descriptor that carries only the track id.
     */
    private fun descriptor(key: RatingKey) = descriptors[key] ?: MetaTrack(key.trackId)

    suspend fun retryAuthorization() { mutex.withLock { authorizationFailed = false } }

    suspend fun restore(keys: Collection<RatingKey>) = mutex.withLock {
        // Only keys with no value yet are loaded from the cache, so cached data never overwrites a
        // value already in memory.
        val missing = keys.filter { states.value[it]?.value == null }
        // Cache errors are ignored, but cancellation is rethrown so the coroutine still stops.
        try {
            cache?.load(missing)?.forEach { (key, rating) -> update(key) { it.copy(value = rating, status = RatingLoadStatus.Loaded) } }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (ignored: Exception) {
            Unit
        }
    }

    suspend fun refresh(keys: Collection<RatingKey>): Unit = mutex.withLock {
        // Every key is validated before any state changes, so one invalid key aborts the whole
        // call.
        keys.forEach { validateMetaTrack(it.sourceId, it.trackId) }
        if (authorizationFailed) return
        // Duplicate keys are dropped, keys are grouped by source, and each group is sent in chunks
        // of at most 1,000: for example, 2,500 keys from one source make requests of 1,000, 1,000
        // and 500.
        keys.distinct().groupBy { it.sourceId }.forEach { (sourceId, all) ->
            for (chunk in all.chunked(1_000)) {
                chunk.forEach { update(it) { state -> state.copy(status = RatingLoadStatus.Loading, failure = null, operation = null) } }
                try {
                    val request = ResolveRatingsRequest(sourceId, tracks = chunk.map(::descriptor))
                    // The response must hold exactly the requested track ids and the same count. A
                    // missing or extra id throws IllegalArgumentException, which is recorded as
                    // InvalidResponse.
                    val response = api.resolve(request); require(response.ratings.map { it.trackId }.toSet() == chunk.map { it.trackId }.toSet())
                    require(response.ratings.size == chunk.size)
                    response.ratings.forEach { update(RatingKey(sourceId, it.trackId)) { state -> state.copy(value = it, status = RatingLoadStatus.Loaded, failure = null, operation = null) } }
                    persist(response.ratings.associateBy { RatingKey(sourceId, it.trackId) })
                } catch (cancelled: CancellationException) {
                    // On cancellation the chunk goes back to Loaded or NotLoaded depending on
                    // whether it already has a value, so it does not stay in Loading.
                    chunk.forEach { update(it) { state -> state.copy(status = if (state.value == null) RatingLoadStatus.NotLoaded else RatingLoadStatus.Loaded) } }; throw cancelled
                } catch (error: Exception) {
                    val failure = error.failure(); chunk.forEach { update(it) { state -> state.copy(status = RatingLoadStatus.Error, failure = failure, operation = RatingOperation.Load) } }
                    // A 401 stops the remaining chunks. Other errors only mark this chunk and let
                    // the loop go on.
                    if (authorizationFailed) return
                }
            }
        }
    }

    suspend fun set(key: RatingKey, rating: ManualRating): Boolean = mutex.withLock {
        validateMetaTrack(key.sourceId, key.trackId)
        if (authorizationFailed) return false
        update(key) { it.copy(failure = null, pending = true, operation = null) }
        try {
            // UNKNOWN deletes the rating and builds the result locally. Any other rating is sent
            // with put, and the response must echo the same source, track and rating.
            val saved = if (rating != ManualRating.UNKNOWN) api.put(key.sourceId, key.trackId, SetRatingRequest(rating, descriptor(key))).also {
                require(it.trackId == key.trackId && it.sourceId == key.sourceId && it.rating == rating)
            } else { api.delete(key.sourceId, key.trackId); MetaRating(key.trackId, ManualRating.UNKNOWN, sourceId = key.sourceId) }
            // A fresh state clears pending, failure and operation together.
            update(key) { RatingState(saved, RatingLoadStatus.Loaded) }
            mapOf(key to saved).also { persist(it); cache?.confirmed(it) }; return true
        } catch (cancelled: CancellationException) {
            // Cancellation only clears pending and leaves no failure behind.
            update(key) { it.copy(pending = false) }
            throw cancelled
        } catch (error: Exception) {
            val failure = error.failure()
            update(key) { it.copy(failure = failure, pending = false, operation = RatingOperation.Save) }
            return false
        }
    }

    private fun Exception.failure(): RatingFailure {
        // Turning an error into a failure also sets the authorization flag, as a side effect, when
        // the status is 401.
        if (this is HttpException && code() == 401) { authorizationFailed = true; return RatingFailure.Authorization }
        // Failed require checks are IllegalArgumentException, so they map to InvalidResponse.
        return when (this) { is HttpException -> RatingFailure.Server; is IOException -> RatingFailure.Network; else -> RatingFailure.InvalidResponse }
    }

    /**
     * Cache write errors are ignored, so a successful API call is never reported as failed because
     * of the cache.
     */
    private suspend fun persist(values: Map<RatingKey, MetaRating>) = try { cache?.save(values) } catch (cancelled: CancellationException) { throw cancelled } catch (ignored: Exception) {}

    suspend fun setBatch(request: AlbumRatingRequest): Unit =
        if (request.rating == ManualRating.UNKNOWN)
            deleteBatch(DeleteBatchRatingsRequest(request.sourceId, request.trackIds))
        else
            setBatch(BatchRatingsRequest(request.sourceId, request.trackIds, request.rating, request.tracks))

    /**
     * This method catches nothing, so an API error reaches the caller before any state is touched.
     */
    suspend fun deleteBatch(request: DeleteBatchRatingsRequest): Unit = mutex.withLock {
        api.deleteBatch(request)
        val values = request.trackIds.distinct().associate { RatingKey(request.sourceId, it) to MetaRating(it, ManualRating.UNKNOWN, sourceId = request.sourceId) }
        // A successful batch call clears the authorization flag.
        mutableStates.value = states.value + values.mapValues { RatingState(it.value, RatingLoadStatus.Loaded) }; authorizationFailed = false
        persist(values); cache?.confirmed(values)
    }

    suspend fun setBatch(request: BatchRatingsRequest): Unit = mutex.withLock {
        // When the request has no tracks, they are built from the registered descriptors.
        val tracks = request.tracks ?: request.trackIds.map { descriptor(RatingKey(request.sourceId, it)) }
        val response = api.batch(request.copy(tracks = tracks))
        // Unlike refresh, this check also needs the response to keep the order of the distinct
        // requested ids.
        require(response.ratings.map { it.trackId } == request.trackIds.distinct())
        response.ratings.forEach {
            require(it.sourceId == request.sourceId && it.rating == request.rating && it.origin == "MANUAL")
        }
        val values = response.ratings.associateBy { RatingKey(request.sourceId, it.trackId) }
        mutableStates.value = states.value + values.mapValues { RatingState(it.value, RatingLoadStatus.Loaded) }; authorizationFailed = false
        persist(values); cache?.confirmed(values)
    }

    /**
     * Unknown keys start from a default RatingState. Every caller holds the mutex, so no other
     * update runs between the read and the write.
     */
    private fun update(key: RatingKey, transform: (RatingState) -> RatingState) {
        val snapshot = states.value
        mutableStates.value = snapshot + (key to transform(snapshot[key] ?: RatingState()))
    }

    // One lock shared by every instance, so rating operations never overlap.
    private companion object { val operations = Mutex() }
}
