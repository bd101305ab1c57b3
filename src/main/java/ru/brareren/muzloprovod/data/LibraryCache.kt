package ru.brareren.muzloprovod.data

import android.content.Context
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

fun ServerProfile.accountKey(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val source = buildString {
        append(id)
        append('\n')
        // Dropping whitespace and trailing slashes makes equivalent URLs yield the same key.
        append(baseUrl.trim().trimEnd('/'))
        append('\n')
        append(username)
    }
    return digest.digest(source.toByteArray())
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
}

/**
 * The last library snapshot of each account, kept as JSON in the database so the library shows
 * before the server answers.
 */
class LibraryCache(context: Context) {
    private val dao = AppDatabase.get(context).libraryCache()
    private val json = Json { ignoreUnknownKeys = true }

    // A snapshot that no longer decodes is treated as absent.
    suspend fun load(server: ServerProfile): LibrarySnapshot? = withContext(Dispatchers.IO) {
        runCatching {
            dao.get(server.accountKey())?.let { json.decodeFromString(LibrarySnapshot.serializer(), it.snapshotJson) }
        }.getOrNull()
    }

    suspend fun save(server: ServerProfile, snapshot: LibrarySnapshot) = withContext(Dispatchers.IO) {
        dao.upsert(LibraryCacheEntity(server.accountKey(), json.encodeToString(LibrarySnapshot.serializer(), snapshot)))
    }
}
