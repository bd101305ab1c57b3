/*
 * Reads, writes and deletes one account's saved queue row, always addressed by its account key.
 */
package ru.brareren.muzloprovod.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface SavedQueueDao {
    /**
     * Inserts the row, or overwrites the one already stored under the same account key.
     */
    @Upsert
    fun upsert(queue: SavedQueueEntity)

    @Query("SELECT * FROM saved_queues WHERE account_key = :accountKey")
    fun get(accountKey: String): SavedQueueEntity?

    @Query("DELETE FROM saved_queues WHERE account_key = :accountKey")
    fun delete(accountKey: String)
}
