/*
 * Gives Room access to the pending_scrobbles table: pending returns events oldest first by start
 * time, upsert replaces the existing row on conflict, and delete removes one event by its id.
 */
package ru.brareren.muzloprovod.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PendingScrobbleDao {
    @Query("SELECT * FROM pending_scrobbles ORDER BY started_at_ms ASC")
    fun pending(): List<PendingScrobbleEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(event: PendingScrobbleEntity)

    @Query("DELETE FROM pending_scrobbles WHERE event_id = :eventId")
    fun delete(eventId: String)
}
