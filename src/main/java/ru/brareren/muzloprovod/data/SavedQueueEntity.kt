/*
 * Keeps one saved queue row per account key, with the song list held as one text column.
 */
package ru.brareren.muzloprovod.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * wasPlaying defaults to false, so rows built without it store a paused queue.
 */
@Entity(tableName = "saved_queues")
data class SavedQueueEntity(
    @PrimaryKey @ColumnInfo(name = "account_key") val accountKey: String,
    @ColumnInfo(name = "queue_json") val queueJson: String,
    @ColumnInfo(name = "current_index") val currentIndex: Int,
    @ColumnInfo(name = "position_ms") val positionMs: Long,
    @ColumnInfo(name = "was_playing") val wasPlaying: Boolean = false,
)
