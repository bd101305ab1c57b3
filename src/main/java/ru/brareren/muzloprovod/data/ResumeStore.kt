/*
 * Saves and restores each server account's playback queue through a DAO keyed by accountKey,
 * moving entries found in old SharedPreferences into it on load. Saves, deletes and database
 * closing are queued as closures on one unbounded channel shared by every instance and run in
 * order by a single IO coroutine, so they finish after the call returns; awaitWrites suspends
 * until everything queued before it has run. load reads directly and returns null on any
 * exception.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import java.io.Closeable
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ResumeStore(
  context: Context,
  preferenceName: String = LEGACY_PREFERENCES,
) : Closeable {
  private val context = context.applicationContext
  private val legacy = this.context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
  /**
   * A non-default name gets its own database file, owned and closed by this store, while the
   * default uses the shared app database.
   */
  private val ownedDatabase = preferenceName.takeIf { it != LEGACY_PREFERENCES }?.let {
    AppDatabase.open(context, "$it.db")
  }
  private val dao = ownedDatabase?.queues() ?: AppDatabase.get(context).queues()
  private val json = Json { ignoreUnknownKeys = true }

  fun load(server: ServerProfile): SavedQueue? = runCatching {
    val key = server.accountKey()
    // For migration, the preference JSON plus its separate index and position keys become an
    // entity, which is upserted right away and then removed from preferences.
    val entity = dao.get(key) ?: legacy.getString(key, null)?.let { stored ->
      val queue = json.decodeFromString(SavedQueue.serializer(), stored)
      queue
        .copy(
          currentIndex = legacy.getInt("$key:index", queue.currentIndex),
          positionMs = legacy.getLong("$key:position", queue.positionMs),
        )
        .toEntity(key, json)
        .also { entity ->
          dao.upsert(entity)
          legacy.edit()
            .remove(key)
            .remove("$key:index")
            .remove("$key:position")
            .commit()
        }
    }
    // A queue whose currentSong is null counts as nothing saved.
    entity?.let { SavedQueue(json.decodeFromString(it.queueJson), it.currentIndex, it.positionMs, it.wasPlaying).takeIf { queue -> queue.currentSong != null } }
  }.getOrNull()

  fun save(server: ServerProfile, queue: SavedQueue) {
    val entity = queue.toEntity(server.accountKey(), json)
    writes.trySend { dao.upsert(entity) }
  }

  fun delete(server: ServerProfile) {
    val key = server.accountKey()
    writes.trySend { dao.delete(key) }
  }

  internal suspend fun awaitWrites() = CompletableDeferred<Unit>()
    .also { writes.send { it.complete(Unit) } }
    .await()

  override fun close() {
    // Queued behind the writes already sent, so they reach the database before it closes.
    ownedDatabase?.let { database -> writes.trySend { database.close() } }
  }

  private companion object {
    const val LEGACY_PREFERENCES = "resume_queues"
    val writes = Channel<() -> Unit>(Channel.UNLIMITED)
    val writer = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
      // runCatching keeps one failing write from stopping the writer loop.
      for (write in writes) runCatching(write)
    }
  }
}

private fun SavedQueue.toEntity(accountKey: String, json: Json) = SavedQueueEntity(
  accountKey = accountKey,
  queueJson = json.encodeToString(songs),
  currentIndex = currentIndex,
  positionMs = positionMs,
  wasPlaying = wasPlaying,
)
