package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * The user's order of favorite songs, kept per account as a JSON list of song ids; an account
 * with no saved order gets an empty list.
 */
class FavoriteOrderStore(context: Context) {
    private val dataStore = context.applicationContext.settingsDataStore

    suspend fun load(server: ServerProfile): List<String> =
        dataStore.data.first()[key(server)]?.let { Json.decodeFromString<List<String>>(it) }.orEmpty()

    suspend fun save(server: ServerProfile, ids: List<String>) {
        dataStore.edit { it[key(server)] = Json.encodeToString(ids) }
    }

    private fun key(server: ServerProfile) = stringPreferencesKey("favorite_order:${server.accountKey()}")
}
