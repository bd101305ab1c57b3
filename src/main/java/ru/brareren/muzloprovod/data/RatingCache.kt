/*
 * Loads and saves ratings by key; confirmed does nothing unless an implementation overrides it.
 */
package ru.brareren.muzloprovod.data

import ru.brareren.muzloprovod.data.network.MetaRating

interface RatingCache {
    suspend fun load(keys: Collection<RatingKey>): Map<RatingKey, MetaRating>
    suspend fun save(values: Map<RatingKey, MetaRating>)
    suspend fun confirmed(values: Map<RatingKey, MetaRating>) = Unit
}
