package ru.brareren.muzloprovod.data

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface LibraryCacheDao {
    /**
     * account_key is the primary key, so each save replaces that account's earlier snapshot.
     */
    @Upsert
    fun upsert(cache: LibraryCacheEntity)

    @Query("SELECT * FROM library_cache WHERE account_key = :accountKey")
    fun get(accountKey: String): LibraryCacheEntity?
}
