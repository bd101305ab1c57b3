/*
 * Implements MetaRatingDao on a RoomDatabase with prepared SQLite statements. upsert passes the
 * list to an EntityUpsertAdapter, which pairs an INSERT with an UPDATE keyed on the three
 * primary-key columns, inside one writable transaction. get builds its IN clause per call with one
 * placeholder per track id. It binds service, sourceId and each id in that order, then maps every
 * result row to a MetaRatingEntity.
 */
package ru.brareren.muzloprovod.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
)
class MetaRatingDao_Impl(
    __db: RoomDatabase,
) : MetaRatingDao {
  private val __db: RoomDatabase

  private val __upsertAdapterOfMetaRatingEntity: EntityUpsertAdapter<MetaRatingEntity>

  init {
    this.__db = __db
    // The adapter tries the INSERT and falls back to the UPDATE when a row with the same key
    // already exists.
    this.__upsertAdapterOfMetaRatingEntity = EntityUpsertAdapter<MetaRatingEntity>(object :
        EntityInsertAdapter<MetaRatingEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `meta_ratings` (`service`,`source_id`,`track_id`,`payload`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MetaRatingEntity) {
        statement.bindText(1, entity.service)
        statement.bindText(2, entity.sourceId)
        statement.bindText(3, entity.trackId)
        statement.bindText(4, entity.payload)
      }
    }, object : EntityDeleteOrUpdateAdapter<MetaRatingEntity>() {
      protected override fun createQuery(): String = "UPDATE `meta_ratings` SET `service` = ?,`source_id` = ?,`track_id` = ?,`payload` = ? WHERE `service` = ? AND `source_id` = ? AND `track_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: MetaRatingEntity) {
        statement.bindText(1, entity.service)
        statement.bindText(2, entity.sourceId)
        statement.bindText(3, entity.trackId)
        statement.bindText(4, entity.payload)
        // Parameters 5 to 7 put the same key into the WHERE clause, so SET rewrites the key
        // columns with the values they were matched by.
        statement.bindText(5, entity.service)
        statement.bindText(6, entity.sourceId)
        statement.bindText(7, entity.trackId)
      }
    })
  }

  /**
   * The flags are read-only false and in-transaction true, so the whole list is written in a
   * single transaction.
   */
  public override suspend fun upsert(ratings: List<MetaRatingEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMetaRatingEntity.upsert(_connection, ratings)
  }

  public override suspend fun get(
    service: String,
    sourceId: String,
    trackIds: List<String>,
  ): List<MetaRatingEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM meta_ratings WHERE service = ? AND source_id = ? AND track_id IN (")
    val _inputSize: Int = trackIds.size
    // This appends one placeholder per id; for 3 ids the SQL ends IN (?,?,?), and 5 values are
    // bound in total.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, service)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceId)
        // Track ids start at index 3 because indexes 1 and 2 hold service and sourceId; the
        // binding order must match the placeholders.
        _argIndex = 3
        for (_item: String in trackIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // Column positions are looked up by name once, before any row is read, and the lookup
        // throws if a column is absent.
        val _columnIndexOfService: Int = getColumnIndexOrThrow(_stmt, "service")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "source_id")
        val _columnIndexOfTrackId: Int = getColumnIndexOrThrow(_stmt, "track_id")
        val _columnIndexOfPayload: Int = getColumnIndexOrThrow(_stmt, "payload")
        val _result: MutableList<MetaRatingEntity> = mutableListOf<MetaRatingEntity>()
        // Rows arrive in SQLite's order, not the order of trackIds, and ids with no stored row
        // simply produce nothing.
        while (_stmt.step()) {
          val _item_1: MetaRatingEntity
          val _tmpService: String
          _tmpService = _stmt.getText(_columnIndexOfService)
          val _tmpSourceId: String
          _tmpSourceId = _stmt.getText(_columnIndexOfSourceId)
          val _tmpTrackId: String
          _tmpTrackId = _stmt.getText(_columnIndexOfTrackId)
          val _tmpPayload: String
          _tmpPayload = _stmt.getText(_columnIndexOfPayload)
          _item_1 =
              MetaRatingEntity(_tmpService,_tmpSourceId,_tmpTrackId,_tmpPayload)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column is plain text, so this list of converters is empty.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
