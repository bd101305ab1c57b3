/*
 * Room database for pending scrobbles, server profiles, saved queues, the library cache and meta
 * ratings, at schema version 4. The app shares one instance through get, which opens it lazily.
 * open builds a fresh instance under any name and registers the three migrations, so a file at
 * version 1, 2 or 3 is upgraded step by step to 4.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [
        PendingScrobbleEntity::class, ServerProfileEntity::class, SavedQueueEntity::class,
        LibraryCacheEntity::class, MetaRatingEntity::class
    ],
    version = 4,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun scrobbles() : PendingScrobbleDao
    abstract fun servers(): ServerDao
    abstract fun queues(): SavedQueueDao
    abstract fun libraryCache(): LibraryCacheDao
    abstract fun metaRatings(): MetaRatingDao

    companion object {
        private const val DATABASE_NAME = "scrobbles.db"

        /**
         * DEFAULT 0 gives existing saved_queues rows a value, because SQLite refuses to add a NOT
         * NULL column without a default.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE saved_queues ADD COLUMN was_playing INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * The composite primary key allows one row per service, source and track. These columns
         * must match what Room expects for MetaRatingEntity, or its check of the schema fails when
         * the database opens.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """CREATE TABLE meta_ratings (
                    service TEXT NOT NULL,
                    source_id TEXT NOT NULL,
                    track_id TEXT NOT NULL,
                    payload TEXT NOT NULL,
                    PRIMARY KEY(service, source_id, track_id)
                )"""
                )
            }
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite cannot change the constraints of an existing table, so pending_scrobbles
                // is rebuilt: a new table is created, rows are copied, the old table is dropped
                // and the new one is renamed.
                db.execSQL(
                    """CREATE TABLE pending_scrobbles_room (
                    event_id TEXT NOT NULL PRIMARY KEY,
                    server_id TEXT NOT NULL,
                    base_url TEXT NOT NULL,
                    username TEXT NOT NULL,
                    song_id TEXT NOT NULL,
                    started_at_ms INTEGER NOT NULL
                )"""
                )
                // OR IGNORE skips any row that breaks the new constraints, such as a second row
                // with the same event_id or a row with a NULL column.
                db.execSQL(
                    """INSERT OR IGNORE INTO pending_scrobbles_room
                    SELECT event_id, server_id, base_url, username, song_id, started_at_ms
                    FROM pending_scrobbles"""
                )
                // The old table is dropped before the rename because the name pending_scrobbles
                // must be free.
                db.execSQL("DROP TABLE pending_scrobbles")
                db.execSQL("ALTER TABLE pending_scrobbles_room RENAME TO pending_scrobbles")
                // The remaining tables are new in version 2 and start empty.
                db.execSQL(
                    """CREATE TABLE server_profiles (
                    id TEXT NOT NULL PRIMARY KEY,
                    name TEXT NOT NULL,
                    base_url TEXT NOT NULL,
                    username TEXT NOT NULL,
                    encrypted_password TEXT NOT NULL,
                    source_type TEXT NOT NULL,
                    sort_order INTEGER NOT NULL
                )"""
                )
                db.execSQL(
                    """CREATE TABLE saved_queues (
                    account_key TEXT NOT NULL PRIMARY KEY,
                    queue_json TEXT NOT NULL,
                    current_index INTEGER NOT NULL,
                    position_ms INTEGER NOT NULL
                )"""
                )
                db.execSQL(
                    """CREATE TABLE library_cache (
                    account_key TEXT NOT NULL PRIMARY KEY,
                    snapshot_json TEXT NOT NULL
                )"""
                )
            }
        }

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * opening a database.
         */
        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) { instance ?: open(context, DATABASE_NAME).also { instance = it } }

        /**
         * It uses the application context so the database holds no activity. Every call builds a
         * new instance and leaves the shared one untouched.
         */
        fun open(context: Context, name: String): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, name)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                .build()
    }
}
