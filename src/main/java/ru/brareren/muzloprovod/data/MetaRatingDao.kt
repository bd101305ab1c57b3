/*
 * Room queries on meta_ratings: get reads one service and source's rows for the listed track ids,
 * and upsert inserts or updates rows by key.
 */
package ru.brareren.muzloprovod.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface MetaRatingDao {
    @Query("SELECT * FROM meta_ratings WHERE service = :service AND source_id = :sourceId AND track_id IN (:trackIds)")
    suspend fun get(service: String, sourceId: String, trackIds: List<String>): List<MetaRatingEntity>

    @Upsert
    suspend fun upsert(ratings: List<MetaRatingEntity>)
}
