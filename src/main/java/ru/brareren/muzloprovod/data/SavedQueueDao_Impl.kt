package ru.brareren.muzloprovod.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class SavedQueueDao_Impl(
  __db: RoomDatabase,
) : SavedQueueDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfSavedQueueEntity: EntityUpsertAdapter<SavedQueueEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSavedQueueEntity = EntityUpsertAdapter<SavedQueueEntity>(object : EntityInsertAdapter<SavedQueueEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `saved_queues` (`account_key`,`queue_json`,`current_index`,`position_ms`,`was_playing`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SavedQueueEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.queueJson)
        statement.bindLong(3, entity.currentIndex.toLong())
        statement.bindLong(4, entity.positionMs)
        val _tmp: Int = if (entity.wasPlaying) 1 else 0
        statement.bindLong(5, _tmp.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<SavedQueueEntity>() {
      protected override fun createQuery(): String = "UPDATE `saved_queues` SET `account_key` = ?,`queue_json` = ?,`current_index` = ?,`position_ms` = ?,`was_playing` = ? WHERE `account_key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SavedQueueEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.queueJson)
        statement.bindLong(3, entity.currentIndex.toLong())
        statement.bindLong(4, entity.positionMs)
        val _tmp: Int = if (entity.wasPlaying) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.accountKey)
      }
    })
  }

  public override fun upsert(queue: SavedQueueEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __upsertAdapterOfSavedQueueEntity.upsert(_connection, queue)
  }

  public override fun `get`(accountKey: String): SavedQueueEntity? {
    val _sql: String = "SELECT * FROM saved_queues WHERE account_key = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        val _columnIndexOfAccountKey: Int = getColumnIndexOrThrow(_stmt, "account_key")
        val _columnIndexOfQueueJson: Int = getColumnIndexOrThrow(_stmt, "queue_json")
        val _columnIndexOfCurrentIndex: Int = getColumnIndexOrThrow(_stmt, "current_index")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "position_ms")
        val _columnIndexOfWasPlaying: Int = getColumnIndexOrThrow(_stmt, "was_playing")
        val _result: SavedQueueEntity?
        if (_stmt.step()) {
          val _tmpAccountKey: String
          _tmpAccountKey = _stmt.getText(_columnIndexOfAccountKey)
          val _tmpQueueJson: String
          _tmpQueueJson = _stmt.getText(_columnIndexOfQueueJson)
          val _tmpCurrentIndex: Int
          _tmpCurrentIndex = _stmt.getLong(_columnIndexOfCurrentIndex).toInt()
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpWasPlaying: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWasPlaying).toInt()
          _tmpWasPlaying = _tmp != 0
          _result = SavedQueueEntity(
              accountKey = _tmpAccountKey,
              queueJson = _tmpQueueJson,
              currentIndex = _tmpCurrentIndex,
              positionMs = _tmpPositionMs,
              wasPlaying = _tmpWasPlaying,
          )
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun delete(accountKey: String): Unit {
    val _sql: String = "DELETE FROM saved_queues WHERE account_key = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
