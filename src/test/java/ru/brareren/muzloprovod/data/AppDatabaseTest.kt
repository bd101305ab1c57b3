/*
 * Checks that AppDatabase.open upgrades a database file left at schema version 1 all the way to
 * version 4. The test writes the old pending_scrobbles table with raw SQLite and stamps the file
 * as version 1. It then opens the file through AppDatabase so the migrations run, and reads the
 * result back through the scrobbles() and queues() DAOs.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun versionOneFileIsMigratedToVersionFour() = runBlocking(Dispatchers.IO) {
        // getDatabasePath points into the app's database folder; the parent is created so
        // openOrCreateDatabase can write the file there.
        val file = context.getDatabasePath("old.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE pending_scrobbles (id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT NOT NULL, " +
                    "server_id TEXT NOT NULL, base_url TEXT NOT NULL, username TEXT NOT NULL, song_id TEXT NOT NULL, " +
                    "started_at_ms INTEGER NOT NULL)",
            )
            // The second row repeats the first event and is dropped by the migration.
            for ((event, song, time) in listOf(Triple("e1", "s1", 20L), Triple("e1", "s9", 30L), Triple("e2", "s2", 10L))) {
                db.execSQL("INSERT INTO pending_scrobbles (event_id, server_id, base_url, username, song_id, started_at_ms) VALUES (?, 'n', 'http://h', 'u', ?, ?)", arrayOf(event, song, time))
            }
            // The open below reads this user_version as the schema the file starts from.
            db.version = 1
        }

        val database = AppDatabase.open(context, "old.db")
        try {
            // The expected order follows started_at_ms, e2 at 10 before e1 at 20. Of the two e1
            // rows, the s1 row is kept, not the later s9 one.
            assertEquals(
                listOf(
                    PendingScrobbleEntity("e2", "n", "http://h", "u", "s2", 10L),
                    PendingScrobbleEntity("e1", "n", "http://h", "u", "s1", 20L),
                ),
                database.scrobbles().pending(),
            )
            // A queue row written without was_playing, as before version 3, reads as not playing.
            database.openHelper.writableDatabase.execSQL(
                "INSERT INTO saved_queues (account_key, queue_json, current_index, position_ms) VALUES ('k', '[]', 0, 5)",
            )
            val queue = database.queues().get("k")!!
            assertEquals(5L, queue.positionMs)
            assertFalse(queue.wasPlaying)
            // Version 4 shows that every step up from 1 was applied.
            assertEquals(4, database.openHelper.readableDatabase.version)
        } finally {
            database.close()
        }
    }
}
