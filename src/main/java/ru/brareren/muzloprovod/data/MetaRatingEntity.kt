/*
 * One cached rating stored as JSON text in payload, unique for each combination of service, source
 * and track.
 */
package ru.brareren.muzloprovod.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(
    tableName = "meta_ratings",
    primaryKeys = ["service", "source_id", "track_id"],
)
data class MetaRatingEntity(
    val service: String,
    @ColumnInfo(name = "source_id") val sourceId: String,
    @ColumnInfo(name = "track_id") val trackId: String,
    val payload: String,
)
