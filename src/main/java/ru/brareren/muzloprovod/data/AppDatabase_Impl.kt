/*
 * Builds the Room database for five tables: server profiles, saved playback queues, library
 * snapshots, pending scrobbles and meta ratings. When the file is opened, the delegate creates the
 * tables in a fresh file, checks each existing table against the expected column layout and starts
 * the invalidation tracker. The same five table names are listed for creating, dropping,
 * invalidation tracking and clearing, so adding or renaming a table means changing every one of
 * those lists. Each DAO implementation is built lazily, shared, and receives this database
 * instance.
 */
package ru.brareren.muzloprovod.data

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ArrayInDataClass")
class AppDatabase_Impl : AppDatabase() {
    /**
     * Built on the first call to servers() and reused after that. Kotlin's default lazy mode is
     * synchronized, so concurrent first calls still produce a single instance. The four fields
     * below follow the same pattern.
     */
    private val _serverDao by lazy {
        ServerDao_Impl(this)
    }

    private val _savedQueueDao by lazy {
        SavedQueueDao_Impl(this)
    }

    private val _libraryCacheDao by lazy {
        LibraryCacheDao_Impl(this)
    }

    private val _pendingScrobbleDao by lazy {
        PendingScrobbleDao_Impl(this)
    }

    private val _metaRatingDao by lazy {
        MetaRatingDao_Impl(this)
    }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // Schema version 4 and its identity hash. Room compares this hash with the one stored in
        // room_master_table to detect a schema change. The value written at the end of
        // createAllTables must therefore equal this first hash string.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "4ec49b77d34287e62a1ebac752677159", "b05c5e4f7f0f61384fb6396014f361cc") {
            override fun createAllTables(connection: SQLiteConnection) {
                // IF NOT EXISTS lets these statements run against tables that already exist
                // without failing. The column types and NOT NULL flags must match the TableInfo
                // that onValidateSchema builds for the same table.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `server_profiles` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `base_url` TEXT NOT NULL, `username` TEXT NOT NULL, `encrypted_password` TEXT NOT NULL, `source_type` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // was_playing gets DEFAULT 0, and its validation column declares the default value
                // "0" to match. Changing only one of the two makes validation fail.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_queues` (`account_key` TEXT NOT NULL, `queue_json` TEXT NOT NULL, `current_index` INTEGER NOT NULL, `position_ms` INTEGER NOT NULL, `was_playing` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`account_key`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `library_cache` (`account_key` TEXT NOT NULL, `snapshot_json` TEXT NOT NULL, PRIMARY KEY(`account_key`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_scrobbles` (`event_id` TEXT NOT NULL, `server_id` TEXT NOT NULL, `base_url` TEXT NOT NULL, `username` TEXT NOT NULL, `song_id` TEXT NOT NULL, `started_at_ms` INTEGER NOT NULL, PRIMARY KEY(`event_id`))")
                // The composite primary key is ordered service, source_id, track_id. The
                // validation columns give these key positions 1, 2 and 3 in that same order.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `meta_ratings` (`service` TEXT NOT NULL, `source_id` TEXT NOT NULL, `track_id` TEXT NOT NULL, `payload` TEXT NOT NULL, PRIMARY KEY(`service`, `source_id`, `track_id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Stores the identity hash so the next open can compare it against the schema.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4ec49b77d34287e62a1ebac752677159')")
            }

            // Drops only the five entity tables and leaves room_master_table alone. When Room
            // falls back to a destructive rebuild, it calls createAllTables afterwards to recreate
            // them.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `server_profiles`")
                connection.execSQL("DROP TABLE IF EXISTS `saved_queues`")
                connection.execSQL("DROP TABLE IF EXISTS `library_cache`")
                connection.execSQL("DROP TABLE IF EXISTS `pending_scrobbles`")
                connection.execSQL("DROP TABLE IF EXISTS `meta_ratings`")
            }

            // Left empty: no seed rows are inserted after the tables are created.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Must run on every open so that the tracker's bookkeeping exists on this
                // connection before any observer relies on change notifications.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Removes Room's full-text-search sync triggers before migrations run, so those
                // triggers cannot interfere while tables are altered.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Checks the tables one at a time and returns at the first mismatch, so the message
            // names only that table. The message shows both the expected and the found TableInfo
            // to help diagnose the problem.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsServerProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // The first five arguments are the column name, declared type, not-null flag,
                // primary-key position (0 means the column is not part of the key) and default
                // value.
                _columnsServerProfiles.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
                _columnsServerProfiles.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
                _columnsServerProfiles.put("base_url", TableInfo.Column("base_url", "TEXT", true, 0, null, 1))
                _columnsServerProfiles.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
                _columnsServerProfiles.put("encrypted_password", TableInfo.Column("encrypted_password", "TEXT", true, 0, null, 1))
                _columnsServerProfiles.put("source_type", TableInfo.Column("source_type", "TEXT", true, 0, null, 1))
                _columnsServerProfiles.put("sort_order", TableInfo.Column("sort_order", "INTEGER", true, 0, null, 1))
                val _foreignKeysServerProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesServerProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoServerProfiles: TableInfo = TableInfo("server_profiles", _columnsServerProfiles, _foreignKeysServerProfiles, _indicesServerProfiles)
                // Reads the live table's actual structure through this connection so it can be
                // compared with the expected layout.
                val _existingServerProfiles: TableInfo = read(connection, "server_profiles")
                // Any difference between the expected and found structure produces a failed
                // result, and the database is not opened with this schema.
                if (!_infoServerProfiles.equals(_existingServerProfiles)) {
                    return RoomOpenDelegate.ValidationResult(false, "server_profiles(ru.brareren.muzloprovod.data.ServerProfileEntity).\n" +
                            " Expected:\n" + _infoServerProfiles + "\n" +
                            " Found:\n" + _existingServerProfiles)
                }
                val _columnsSavedQueues: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSavedQueues.put("account_key", TableInfo.Column("account_key", "TEXT", true, 1, null, 1))
                _columnsSavedQueues.put("queue_json", TableInfo.Column("queue_json", "TEXT", true, 0, null, 1))
                _columnsSavedQueues.put("current_index", TableInfo.Column("current_index", "INTEGER", true, 0, null, 1))
                _columnsSavedQueues.put("position_ms", TableInfo.Column("position_ms", "INTEGER", true, 0, null, 1))
                // The expected default "0" mirrors DEFAULT 0 in createAllTables. A table created
                // without that default reports null here and fails the comparison.
                _columnsSavedQueues.put("was_playing", TableInfo.Column("was_playing", "INTEGER", true, 0, "0", 1))
                val _foreignKeysSavedQueues: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSavedQueues: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSavedQueues: TableInfo = TableInfo("saved_queues", _columnsSavedQueues, _foreignKeysSavedQueues, _indicesSavedQueues)
                val _existingSavedQueues: TableInfo = read(connection, "saved_queues")
                if (!_infoSavedQueues.equals(_existingSavedQueues)) {
                    return RoomOpenDelegate.ValidationResult(false, "saved_queues(ru.brareren.muzloprovod.data.SavedQueueEntity).\n" +
                            " Expected:\n" + _infoSavedQueues + "\n" +
                            " Found:\n" + _existingSavedQueues)
                }
                val _columnsLibraryCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLibraryCache.put("account_key", TableInfo.Column("account_key", "TEXT", true, 1, null, 1))
                _columnsLibraryCache.put("snapshot_json", TableInfo.Column("snapshot_json", "TEXT", true, 0, null, 1))
                val _foreignKeysLibraryCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLibraryCache: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLibraryCache: TableInfo = TableInfo("library_cache", _columnsLibraryCache, _foreignKeysLibraryCache, _indicesLibraryCache)
                val _existingLibraryCache: TableInfo = read(connection, "library_cache")
                if (!_infoLibraryCache.equals(_existingLibraryCache)) {
                    return RoomOpenDelegate.ValidationResult(false, "library_cache(ru.brareren.muzloprovod.data.LibraryCacheEntity).\n" +
                            " Expected:\n" + _infoLibraryCache + "\n" +
                            " Found:\n" + _existingLibraryCache)
                }
                val _columnsPendingScrobbles: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsPendingScrobbles.put("event_id", TableInfo.Column("event_id", "TEXT", true, 1, null, 1))
                _columnsPendingScrobbles.put("server_id", TableInfo.Column("server_id", "TEXT", true, 0, null, 1))
                _columnsPendingScrobbles.put("base_url", TableInfo.Column("base_url", "TEXT", true, 0, null, 1))
                _columnsPendingScrobbles.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
                _columnsPendingScrobbles.put("song_id", TableInfo.Column("song_id", "TEXT", true, 0, null, 1))
                _columnsPendingScrobbles.put("started_at_ms", TableInfo.Column("started_at_ms", "INTEGER", true, 0, null, 1))
                val _foreignKeysPendingScrobbles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesPendingScrobbles: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoPendingScrobbles: TableInfo = TableInfo("pending_scrobbles", _columnsPendingScrobbles, _foreignKeysPendingScrobbles, _indicesPendingScrobbles)
                val _existingPendingScrobbles: TableInfo = read(connection, "pending_scrobbles")
                if (!_infoPendingScrobbles.equals(_existingPendingScrobbles)) {
                    return RoomOpenDelegate.ValidationResult(false, "pending_scrobbles(ru.brareren.muzloprovod.data.PendingScrobbleEntity).\n" +
                            " Expected:\n" + _infoPendingScrobbles + "\n" +
                            " Found:\n" + _existingPendingScrobbles)
                }
                val _columnsMetaRatings: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsMetaRatings.put("service", TableInfo.Column("service", "TEXT", true, 1, null, 1))
                // Key positions 1, 2 and 3 must follow the PRIMARY KEY order; swapping them would
                // fail the comparison against the live table.
                _columnsMetaRatings.put("source_id", TableInfo.Column("source_id", "TEXT", true, 2, null, 1))
                _columnsMetaRatings.put("track_id", TableInfo.Column("track_id", "TEXT", true, 3, null, 1))
                _columnsMetaRatings.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null, 1))
                val _foreignKeysMetaRatings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesMetaRatings: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoMetaRatings: TableInfo = TableInfo("meta_ratings", _columnsMetaRatings, _foreignKeysMetaRatings, _indicesMetaRatings)
                val _existingMetaRatings: TableInfo = read(connection, "meta_ratings")
                if (!_infoMetaRatings.equals(_existingMetaRatings)) {
                    return RoomOpenDelegate.ValidationResult(false, "meta_ratings(ru.brareren.muzloprovod.data.MetaRatingEntity).\n" +
                            " Expected:\n" + _infoMetaRatings + "\n" +
                            " Found:\n" + _existingMetaRatings)
                }
                // Reached only after all five tables have matched.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // No full-text-search shadow tables and no views exist, so both maps stay empty. The
        // tracker watches the five listed tables for writes and notifies observers of those
        // tables.
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "server_profiles", "saved_queues", "library_cache", "pending_scrobbles", "meta_ratings")
    }

    override fun clearAllTables() {
        // Passing false states that there are no foreign keys to turn off during the wipe. Rows
        // are deleted from the five tables, while the tables themselves remain.
        super.performClear(false, "server_profiles", "saved_queues", "library_cache", "pending_scrobbles", "meta_ratings")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation requires. Room checks
     * these against the converters supplied when the database is built.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(ServerDao::class, ServerDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SavedQueueDao::class, SavedQueueDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(LibraryCacheDao::class, LibraryCacheDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(PendingScrobbleDao::class, PendingScrobbleDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(MetaRatingDao::class, MetaRatingDao_Impl.requiredConverters)
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs or automatic migrations are declared here, so this class provides no
     * automatic path up from older versions.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each accessor returns the same lazily built DAO on every call.
     */
    override fun servers(): ServerDao = _serverDao

    override fun queues(): SavedQueueDao = _savedQueueDao

    override fun libraryCache(): LibraryCacheDao = _libraryCacheDao

    override fun scrobbles(): PendingScrobbleDao = _pendingScrobbleDao

    override fun metaRatings(): MetaRatingDao = _metaRatingDao
}
