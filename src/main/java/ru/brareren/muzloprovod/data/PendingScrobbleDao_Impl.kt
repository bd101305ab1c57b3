/*
 * Room's data-access implementation for the pending_scrobbles table, which holds queued scrobble
 * events. upsert writes one row, pending reads every row with the oldest start time first, and
 * delete removes a single row by event id. Every call goes through performBlocking, so it blocks
 * the calling thread. Writes run in a transaction, and the read runs read-only without one. The
 * upsert adapter is built once in init and reused for every call.
 */
package ru.brareren.muzloprovod.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class PendingScrobbleDao_Impl(
  __db: RoomDatabase,
) : PendingScrobbleDao {
  private val __db: RoomDatabase

  /**
   * Pairs an INSERT with an UPDATE. EntityUpsertAdapter tries the insert first and runs the update
   * only when a unique-key conflict on event_id occurs, so upserting an existing event replaces
   * its other columns.
   */
  private val __upsertAdapterOfPendingScrobbleEntity: EntityUpsertAdapter<PendingScrobbleEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfPendingScrobbleEntity = EntityUpsertAdapter<PendingScrobbleEntity>(object : EntityInsertAdapter<PendingScrobbleEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `pending_scrobbles` (`event_id`,`server_id`,`base_url`,`username`,`song_id`,`started_at_ms`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PendingScrobbleEntity) {
        statement.bindText(1, entity.eventId)
        statement.bindText(2, entity.serverId)
        statement.bindText(3, entity.baseUrl)
        statement.bindText(4, entity.username)
        statement.bindText(5, entity.songId)
        statement.bindLong(6, entity.startedAtMs)
      }
    }, object : EntityDeleteOrUpdateAdapter<PendingScrobbleEntity>() {
      protected override fun createQuery(): String = "UPDATE `pending_scrobbles` SET `event_id` = ?,`server_id` = ?,`base_url` = ?,`username` = ?,`song_id` = ?,`started_at_ms` = ? WHERE `event_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PendingScrobbleEntity) {
        statement.bindText(1, entity.eventId)
        statement.bindText(2, entity.serverId)
        statement.bindText(3, entity.baseUrl)
        statement.bindText(4, entity.username)
        statement.bindText(5, entity.songId)
        statement.bindLong(6, entity.startedAtMs)
        // The seventh parameter binds eventId again for the WHERE clause, so only the row with the
        // same primary key changes and its event_id is rewritten to the same value.
        statement.bindText(7, entity.eventId)
      }
    })
  }

  public override fun upsert(event: PendingScrobbleEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __upsertAdapterOfPendingScrobbleEntity.upsert(_connection, event)
  }

  public override fun pending(): List<PendingScrobbleEntity> {
    // started_at_ms sorts ascending, so the oldest queued event comes first. Rows with equal
    // timestamps come back in no fixed order.
    val _sql: String = "SELECT * FROM pending_scrobbles ORDER BY started_at_ms"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once before the loop, so the column order of
        // SELECT * does not matter, and a missing column throws instead of returning misread data.
        val _columnIndexOfEventId: Int = getColumnIndexOrThrow(_stmt, "event_id")
        val _columnIndexOfServerId: Int = getColumnIndexOrThrow(_stmt, "server_id")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "base_url")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfSongId: Int = getColumnIndexOrThrow(_stmt, "song_id")
        val _columnIndexOfStartedAtMs: Int = getColumnIndexOrThrow(_stmt, "started_at_ms")
        val _result: MutableList<PendingScrobbleEntity> = mutableListOf<PendingScrobbleEntity>()
        // step returns false once the rows run out, so an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: PendingScrobbleEntity
          val _tmpEventId: String
          _tmpEventId = _stmt.getText(_columnIndexOfEventId)
          val _tmpServerId: String
          _tmpServerId = _stmt.getText(_columnIndexOfServerId)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpSongId: String
          _tmpSongId = _stmt.getText(_columnIndexOfSongId)
          val _tmpStartedAtMs: Long
          _tmpStartedAtMs = _stmt.getLong(_columnIndexOfStartedAtMs)
          _item = PendingScrobbleEntity(_tmpEventId,_tmpServerId,_tmpBaseUrl,_tmpUsername,_tmpSongId,_tmpStartedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override fun delete(eventId: String) {
    val _sql: String = "DELETE FROM pending_scrobbles WHERE event_id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, eventId)
        // If no row has this event id, nothing is deleted and no error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to a String or a Long, which need no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
