/*
 * Keeps saved server profiles in the Room database and tracks the selected one through
 * SettingsStore. Passwords are encrypted with CredentialCipher when written and decrypted on read.
 * Every load first moves any profiles still held in the legacy shared-preferences store into the
 * database. save and remove write their change, adjust the selection, then return a freshly loaded
 * list.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import java.util.UUID
import org.json.JSONArray

class ServerStore(context: Context) {
    private val context = context.applicationContext
    private val dao = AppDatabase.get(context).servers()
    private val settings = SettingsStore(context)
    private val cipher = CredentialCipher(context)

    fun load(): List<ServerProfile> {
        migrateLegacyProfiles()
        // A row whose password fails to decrypt is dropped rather than failing the whole load, and
        // an unknown sourceType falls back to Navidrome.
        return dao.all().mapNotNull { entity ->
            runCatching {
                ServerProfile(
                    id = entity.id,
                    name = entity.name,
                    baseUrl = entity.baseUrl,
                    username = entity.username,
                    password = cipher.decrypt(entity.encryptedPassword),
                    type = SourceType.entries.firstOrNull { it.name == entity.sourceType } ?: SourceType.Navidrome,
                )
            }.getOrNull()
        }
    }

    suspend fun selectedId(): String? = settings.selectedSourceId()

    suspend fun save(profile: ServerProfile, select: Boolean = true): List<ServerProfile> {
        // An existing profile keeps its sortOrder, and a new one goes after the current maximum: a
        // maximum of 2 gives 3, and an empty table (null maximum) gives 0.
        val nextOrder = dao.all().firstOrNull { it.id == profile.id }?.sortOrder
            ?: ((dao.maxSortOrder() ?: -1) + 1)
        val entity = profile.toEntity(nextOrder, cipher)
        dao.upsert(entity)
        // A blank id was replaced in the entity, so the selection takes the stored id.
        if (select) settings.selectSource(entity.id)
        return load()
    }

    suspend fun remove(id: String): List<ServerProfile> {
        dao.delete(id)
        val remaining = load()
        // The selection moves only when the removed profile was the selected one; if no profiles
        // remain, it is set to null.
        if (selectedId() == id) {
            settings.selectSource(remaining.firstOrNull()?.id)
        }
        return remaining
    }

    suspend fun select(id: String) {
        settings.selectSource(id)
    }

    // Moves profiles kept as an encrypted JSON array in shared preferences into the database.
    private fun migrateLegacyProfiles() {
        val legacyPreferences = context.getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE)
        // Once the database holds any profile, legacy data is discarded without being imported.
        if (dao.all().isNotEmpty()) {
            legacyPreferences.edit().remove(KEY_SERVERS).commit()
            return
        }
        val encrypted = legacyPreferences.getString(KEY_SERVERS, null) ?: return
        // Any decrypt or parse error abandons the migration and keeps the legacy entry, so the
        // next load tries again.
        val migrated = runCatching {
            val array = JSONArray(cipher.decrypt(encrypted))
            List(array.length()) { index ->
                val item = array.getJSONObject(index)
                ServerProfile(
                    id = item.optString("id").ifBlank { UUID.randomUUID().toString() },
                    name = item.getString("name"),
                    baseUrl = item.getString("baseUrl"),
                    username = item.getString("username"),
                    password = item.getString("password"),
                    type = SourceType.entries.firstOrNull { it.name == item.optString("type") } ?: SourceType.Navidrome,
                )
            }
        }.getOrNull() ?: return
        // The legacy array order becomes sortOrder 0, 1, 2 and so on.
        dao.upsertAll(migrated.mapIndexed { index, profile -> profile.toEntity(index, cipher) })
        legacyPreferences.edit().remove(KEY_SERVERS).commit()
    }

    /**
     * Legacy preferences file and key, which migrateLegacyProfiles reads and then clears.
     */
    private companion object {
        const val LEGACY_PREFERENCES = "servers"
        const val KEY_SERVERS = "profiles"
    }
}

/**
 * The password is encrypted again on every call, and sourceType stores the enum name that load
 * matches back by name.
 */
private fun ServerProfile.toEntity(order: Int, cipher: CredentialCipher) = ServerProfileEntity(
    id = id.ifBlank { UUID.randomUUID().toString() },
    name = name,
    baseUrl = baseUrl,
    username = username,
    encryptedPassword = cipher.encrypt(password),
    sourceType = type.name,
    sortOrder = order,
)
