package ru.brareren.muzloprovod.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class LibraryCacheDao_Impl(
  __db: RoomDatabase,
) : LibraryCacheDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfLibraryCacheEntity: EntityUpsertAdapter<LibraryCacheEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfLibraryCacheEntity = EntityUpsertAdapter<LibraryCacheEntity>(object : EntityInsertAdapter<LibraryCacheEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `library_cache` (`account_key`,`snapshot_json`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LibraryCacheEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.snapshotJson)
      }
    }, object : EntityDeleteOrUpdateAdapter<LibraryCacheEntity>() {
      protected override fun createQuery(): String = "UPDATE `library_cache` SET `account_key` = ?,`snapshot_json` = ? WHERE `account_key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LibraryCacheEntity) {
        statement.bindText(1, entity.accountKey)
        statement.bindText(2, entity.snapshotJson)
        statement.bindText(3, entity.accountKey)
      }
    })
  }

  public override fun upsert(cache: LibraryCacheEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __upsertAdapterOfLibraryCacheEntity.upsert(_connection, cache)
  }

  public override fun `get`(accountKey: String): LibraryCacheEntity? {
    val _sql: String = "SELECT * FROM library_cache WHERE account_key = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountKey)
        val _columnIndexOfAccountKey: Int = getColumnIndexOrThrow(_stmt, "account_key")
        val _columnIndexOfSnapshotJson: Int = getColumnIndexOrThrow(_stmt, "snapshot_json")
        val _result: LibraryCacheEntity?
        if (_stmt.step()) {
          _result = LibraryCacheEntity(
              accountKey = _stmt.getText(_columnIndexOfAccountKey),
              snapshotJson = _stmt.getText(_columnIndexOfSnapshotJson),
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

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
