/*
 * Implements ServerDao on a RoomDatabase and runs every query through performBlocking on a
 * connection from that database. Reads use read-only connections and build their results column by
 * column. Writes run inside a transaction. Both upserts share one adapter that tries an INSERT
 * and, when the id already exists, runs an UPDATE with the same values.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName")
public class ServerDao_Impl(
  __db: RoomDatabase,
) : ServerDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * A single row is inserted if its id is new; otherwise all of its columns are overwritten.
   */
  public override fun upsert(profile: ServerProfileEntity): Unit = performBlocking(__db, false, true) { _connection ->
    __upsertAdapterOfServerProfileEntity.upsert(_connection, profile)
  }

  /**
   * Each profile in the list goes through the same insert-or-update step, all within one
   * transaction.
   */
  public override fun upsertAll(profiles: List<ServerProfileEntity>): Unit = performBlocking(__db, false, true) { _connection ->
    __upsertAdapterOfServerProfileEntity.upsert(_connection, profiles)
  }

  public override fun all(): List<ServerProfileEntity> {
    val _sql: String = "SELECT * FROM server_profiles ORDER BY sort_order"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up once by name before stepping, and a missing column throws here,
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBaseUrl: Int = getColumnIndexOrThrow(_stmt, "base_url")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encrypted_password")
        val _columnIndexOfSourceType: Int = getColumnIndexOrThrow(_stmt, "source_type")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _result: MutableList<ServerProfileEntity> = mutableListOf()
        // Each step gives one row in sort_order order, and profiles with equal sort_order come
        // back in no set order. An empty table gives an empty list.
        while (_stmt.step()) {
          val _item: ServerProfileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBaseUrl: String
          _tmpBaseUrl = _stmt.getText(_columnIndexOfBaseUrl)
          val _tmpUsername: String
          _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          val _tmpEncryptedPassword: String
          _tmpEncryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword)
          val _tmpSourceType: String
          _tmpSourceType = _stmt.getText(_columnIndexOfSourceType)
          val _tmpSortOrder: Int
          // sort_order is read as a 64-bit integer and narrowed to Int, the type the upsert
          // adapter binds back.
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          _item = ServerProfileEntity(_tmpId,_tmpName,_tmpBaseUrl,_tmpUsername,_tmpEncryptedPassword,_tmpSourceType,_tmpSortOrder)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read throws.
        _stmt.close()
      }
    }
  }

  public override fun maxSortOrder(): Int? {
    val _sql: String = "SELECT MAX(sort_order) FROM server_profiles"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that is not stored changes no row.
   */
  public override fun delete(id: String): Unit {
    val _sql: String = "DELETE FROM server_profiles WHERE id = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameters count from 1, so the id fills the single placeholder.
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The insert runs first; if it fails on the unique key, the update below runs for that entity
   * instead.
   */
  private val __upsertAdapterOfServerProfileEntity: EntityUpsertAdapter<ServerProfileEntity> =
      EntityUpsertAdapter<ServerProfileEntity>(object : EntityInsertAdapter<ServerProfileEntity>() {
    protected override fun createQuery(): String = "INSERT INTO `server_profiles` (`id`,`name`,`base_url`,`username`,`encrypted_password`,`source_type`,`sort_order`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ServerProfileEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.baseUrl)
      statement.bindText(4, entity.username)
      statement.bindText(5, entity.encryptedPassword)
      statement.bindText(6, entity.sourceType)
      statement.bindLong(7, entity.sortOrder.toLong())
    }
  }, object : EntityDeleteOrUpdateAdapter<ServerProfileEntity>() {
    protected override fun createQuery(): String = "UPDATE `server_profiles` SET `id` = ?,`name` = ?,`base_url` = ?,`username` = ?,`encrypted_password` = ?,`source_type` = ?,`sort_order` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ServerProfileEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.baseUrl)
      statement.bindText(4, entity.username)
      statement.bindText(5, entity.encryptedPassword)
      statement.bindText(6, entity.sourceType)
      statement.bindLong(7, entity.sortOrder.toLong())
      // The id is bound twice: position 1 sets it and position 8 selects the row, so the key keeps
      // its value.
      statement.bindText(8, entity.id)
    }
  })

  public companion object {
    // No type converters are needed, because every column maps directly to String or Int.
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
