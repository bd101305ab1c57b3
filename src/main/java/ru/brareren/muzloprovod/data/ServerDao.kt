/*
 * Declares the Room queries for saved server profiles: upsert by id, a list ordered by sort_order,
 * the highest sort_order, and delete by id.
 */
package ru.brareren.muzloprovod.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface ServerDao {
    @Upsert
    fun upsert(profile: ServerProfileEntity)

    @Upsert
    fun upsertAll(profiles: List<ServerProfileEntity>)

    @Query("SELECT * FROM server_profiles ORDER BY sort_order")
    fun all(): List<ServerProfileEntity>

    /**
     * Null when the table has no rows.
     */
    @Query("SELECT MAX(sort_order) FROM server_profiles")
    fun maxSortOrder(): Int?

    @Query("DELETE FROM server_profiles WHERE id = :id")
    fun delete(id: String)
}
