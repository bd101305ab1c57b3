/*
 * Exercises the rating side of the data layer against MetaServiceStub through the API made by
 * createMetaApi. It covers registering sources, saving and reading ratings per track, batch
 * ratings for albums and artists, and QueueRatings, which loads ratings for a queue. Ratings are
 * keyed by RatingKey, a source id plus a track id. A repository exposes them in states, where each
 * entry holds either a value or a failure together with the operation that failed.
 */
package ru.brareren.muzloprovod.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.data.network.createMetaApi
import ru.brareren.muzloprovod.stubs.MetaServiceStub

/** The rating jobs of the data layer against the meta service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MetaRatingsTest {
    /**
     * The stub starts when the test object is built and stops in stop; JUnit builds a new object
     * per test, so each test gets a fresh service.
     */
    private val stub = MetaServiceStub.start(0, TOKEN)
    private val api = createMetaApi(stub.url, TOKEN)
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = stub.stop()

    /**
     * Only the id varies, for batches where just the track ids matter.
     */
    private fun song(id: String) = Song(id, "Песня $id", "Артист", "Альбом", null, 180, false)

    @Test
    fun registersSourceAndFindsItByAddress() = runBlocking {
        // The last argument is an existing source id; null registers a source or finds one by its
        // address.
        val source = registerMetaSource(api, "Дом", ADDRESS, null)
        // Found again by its address, not registered twice.
        assertEquals(source, registerMetaSource(api, "Другой", ADDRESS, null))
        // A second address joins the same source.
        assertEquals(source, registerMetaSource(api, "Дом", "http://second.local", source.sourceId))
        // One source holds both addresses, in the order they were added.
        assertEquals(listOf(ADDRESS, "http://second.local"), api.sources().single().addresses)
    }

    @Test
    fun ratesTrackAndShowsItAgainAfterRestart() = runBlocking {
        val key = RatingKey(registerMetaSource(api, "Дом", ADDRESS, null).sourceId, "t1")
        val repository = MetaRatingsRepository(api, MetaRatingCache(context, stub.url))
        assertTrue(repository.set(key, ManualRating.SAFE))
        assertTrue(repository.set(key, ManualRating.EXPLICIT))
        // Each save bumps the version, so two saves give version 2.
        assertEquals(2L, repository.states.value[key]!!.value!!.version)
        // A new repository reads the rating from the Room cache before any network call.
        val restarted = MetaRatingsRepository(api, MetaRatingCache(context, stub.url))
        restarted.restore(listOf(key))
        assertEquals(ManualRating.EXPLICIT, restarted.states.value[key]!!.value!!.rating)
        // Reset: the service forgets the rating.
        assertTrue(restarted.set(key, ManualRating.UNKNOWN))
        // refresh asks the service again, so the UNKNOWN seen next comes from it.
        restarted.refresh(listOf(key))
        assertEquals(ManualRating.UNKNOWN, restarted.states.value[key]!!.value!!.rating)
        // A wrong token fails as an authorization failure of the save.
        val rejected = MetaRatingsRepository(createMetaApi(stub.url, "wrong"))
        assertFalse(rejected.set(key, ManualRating.SAFE))
        assertEquals(RatingFailure.Authorization, rejected.states.value[key]!!.failure)
        assertEquals(RatingOperation.Save, rejected.states.value[key]!!.operation)
    }

    @Test
    fun ratesAlbumAndArtistInBatches() = runBlocking {
        val sourceId = registerMetaSource(api, "Дом", ADDRESS, null).sourceId
        val repository = MetaRatingsRepository(api)
        // A request must hold between 1 and 1000 ids: both the empty list and 0..1000, which is
        // 1001 ids, are refused when the request is built.
        assertThrows(IllegalArgumentException::class.java) { AlbumRatingRequest(sourceId, emptyList(), ManualRating.SAFE) }
        assertThrows(IllegalArgumentException::class.java) {
            AlbumRatingRequest(sourceId, (0..1000).map { "t$it" }, ManualRating.SAFE)
        }
        val album = Album("a1", "Альбом", "Артист", null, 2, null)
        // The lambda supplies the album and its songs; both songs get the rating.
        repository.setBatch(loadAlbumRatingRequest("a1", sourceId, ManualRating.EXPLICIT) { album to listOf(song("t1"), song("t2")) })
        assertEquals(
            listOf(ManualRating.EXPLICIT, ManualRating.EXPLICIT),
            listOf("t1", "t2").map { repository.states.value[RatingKey(sourceId, it)]!!.value!!.rating },
        )
        val tooBig = album.copy(songCount = 1001)
        // A songCount of 1001 is over the 1000 limit, so building the album request fails with
        // AlbumRatingException.
        assertThrows(AlbumRatingException::class.java) {
            runBlocking { loadAlbumRatingRequest("a1", sourceId, ManualRating.SAFE) { tooBig to (0..1000).map { song("t$it") } } }
        }
        // 1001 ids of an artist go out as two batches of at most 1000.
        val artist = ArtistRatingRequest(sourceId, (1..1001).map { "r$it" }, ManualRating.SAFE)
        var batches = 0
        // save calls the lambda once per batch, 1000 ids and then 1; completedCount counts the ids
        // sent.
        artist.save { batches++; repository.setBatch(it) }
        assertEquals(2 to 1001, batches to artist.completedCount)
        // r1 and r1001 are the first and last ids, one from each batch, and a fresh repository
        // refreshes them from the service.
        val artistKeys = listOf("r1", "r1001").map { RatingKey(sourceId, it) }
        MetaRatingsRepository(api).apply { refresh(artistKeys) }.states.value.let { states ->
            assertEquals(listOf(ManualRating.SAFE, ManualRating.SAFE), artistKeys.map { states[it]!!.value!!.rating })
        }
        // Rating a batch UNKNOWN deletes it.
        repository.setBatch(AlbumRatingRequest(sourceId, listOf("t1", "t2"), ManualRating.UNKNOWN))
        repository.refresh(listOf(RatingKey(sourceId, "t1")))
        assertEquals(ManualRating.UNKNOWN, repository.states.value[RatingKey(sourceId, "t1")]!!.value!!.rating)
    }

    @Test
    fun contentFilterBlocksExplicitAndWaitsForUnrated() = runBlocking {
        val profile = ServerProfile("p1", "Дом", ADDRESS, "user", "password")
        val sourceId = registerMetaSource(api, "Дом", ADDRESS, null).sourceId
        val repository = MetaRatingsRepository(api)
        assertTrue(repository.set(RatingKey(sourceId, "t1"), ManualRating.EXPLICIT))
        assertTrue(repository.set(RatingKey(sourceId, "t2"), ManualRating.SAFE))
        // Each change of revision makes changes emit, which is how the test tells QueueRatings to
        // read its settings again.
        val revision = MutableStateFlow(0)
        var enabled = true
        val settings = object : QueueRatingSettings {
            override suspend fun configuration() = MetaConfiguration(stub.url, TOKEN)
            override suspend fun enabled() = enabled
            override suspend fun binding(service: String, address: String): String? = null
            override val changes = revision.map {}
        }
        val scope = CoroutineScope(Dispatchers.IO)
        // The two lambdas build the API and the cache from the value QueueRatings passes in, using
        // its baseUrl and token.
        val queue = QueueRatings(settings, scope, { createMetaApi(it.baseUrl, it.token) }, { MetaRatingCache(context, it.baseUrl) })
        try {
            queue.update(profile, listOf("t1", "t2", "t3"))
            // Waits up to ten seconds for this account's state to finish loading; the load runs on
            // the scope's IO threads.
            val loaded = withTimeout(10_000) { queue.state.first { it.account == profile.accountKey() && !it.loading } }
            assertEquals(setOf("t1", "t2", "t3"), loaded.trackIds)
            assertTrue(loaded.enabled && !loaded.error)
            // Only SAFE may play; EXPLICIT and the unrated track (UNKNOWN) stay blocked.
            assertEquals(
                listOf(ManualRating.EXPLICIT, ManualRating.SAFE, ManualRating.UNKNOWN),
                listOf("t1", "t2", "t3").map { loaded.ratings[it]!!.value!!.rating },
            )
            // After turning the filter off and bumping revision, the state must turn disabled
            // while the account stays set.
            enabled = false
            revision.value += 1
            val off = withTimeout(10_000) { queue.state.first { !it.enabled && !it.loading } }
            assertEquals(profile.accountKey(), off.account)
        } finally {
            // The queue is released before its scope is cancelled, whatever the asserts did.
            queue.release()
            scope.cancel()
        }
    }

    private companion object {
        const val TOKEN = "secret"
        const val ADDRESS = "http://music.local"
    }
}
