package ru.brareren.muzloprovod.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One library snapshot per account, kept as one JSON string.
 */
@Entity(tableName = "library_cache")
data class LibraryCacheEntity(
    @PrimaryKey @ColumnInfo(name = "account_key") val accountKey: String,
    @ColumnInfo(name = "snapshot_json") val snapshotJson: String,
)
