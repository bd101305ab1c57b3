/*
 * Stores MetaRating values for one service in the meta_ratings table as JSON text. load groups
 * keys by sourceId, queries their track ids in chunks and decodes each payload. save encodes and
 * upserts the values. confirmed publishes the values on RatingChanges.events.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.brareren.muzloprovod.data.network.MetaRating

/**
 * Each get call also binds service and sourceId, so a full chunk uses 502 SQLite variables.
 */
private const val SQLITE_VARIABLES_PER_QUERY = 500

class MetaRatingCache(context: Context, private val service: String) : RatingCache {
    private val dao = AppDatabase.get(context).metaRatings()
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun load(keys: Collection<RatingKey>) = buildMap {
        keys.groupBy { it.sourceId }.forEach { (sourceId, sourceKeys) ->
            sourceKeys.chunked(SQLITE_VARIABLES_PER_QUERY).forEach { chunk ->
                dao.get(service, sourceId, chunk.map { it.trackId }).forEach {
                    // A payload that fails to decode is skipped, so its key is missing from the
                    // map instead of failing the whole load.
                    val rating = runCatching {
                        json.decodeFromString(MetaRating.serializer(), it.payload)
                    }.getOrNull() ?: return@forEach
                    put(RatingKey(sourceId, it.trackId), rating)
                }
            }
        }
    }

    override suspend fun save(values: Map<RatingKey, MetaRating>) = dao.upsert(
        values.map { (key, rating) ->
            MetaRatingEntity(service, key.sourceId, key.trackId, json.encodeToString(rating))
        },
    )

    override suspend fun confirmed(values: Map<RatingKey, MetaRating>) {
        RatingChanges.events.emit(RatingChanges.Change(service, values))
    }
}
