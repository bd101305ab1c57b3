/*
 * A Room row for one queued scrobble event. The primary key is eventId, so writing the same id
 * again replaces that row. All six columns are non-null.
 */
package ru.brareren.muzloprovod.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_scrobbles")
data class PendingScrobbleEntity(
    @PrimaryKey @ColumnInfo(name = "event_id") val eventId: String,
    @ColumnInfo(name = "server_id") val serverId: String,
    @ColumnInfo(name = "base_url") val baseUrl: String,
    @ColumnInfo(name = "username") val username: String,
    @ColumnInfo(name = "song_id") val songId: String,
    @ColumnInfo(name = "started_at_ms") val startedAtMs: Long,
)
