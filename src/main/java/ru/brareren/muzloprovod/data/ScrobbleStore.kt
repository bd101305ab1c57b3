package ru.brareren.muzloprovod.data

import android.content.Context
import java.io.Closeable

class ScrobbleStore(
    context: Context,
    databaseName: String = "scrobbles.db",
) : Closeable {
    // Only a database opened under a custom name belongs to this store; the shared one stays open.
    private val ownsDatabase = databaseName != "scrobbles.db"
    /**
     * Passing "scrobbles.db" explicitly still gets the shared instance, since ownership is decided
     * by name alone.
     */
    private val database = if (ownsDatabase) {
        AppDatabase.open(context, databaseName)
    } else {
        AppDatabase.get(context)
    }
    private val dao = database.scrobbles()

    fun enqueue(event: PendingScrobble) {
        dao.upsert(event.toEntity())
    }

    fun pending(): List<PendingScrobble> {
        return dao.pending().map { it.toModel() }
    }

    /**
     * An event stays in pending() until its id is acknowledged here.
     */
    fun acknowledge(eventId: String) {
        dao.delete(eventId)
    }

    override fun close() {
        if (ownsDatabase) database.close()
    }
}
