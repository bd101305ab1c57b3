/*
 * Keeps the meta-service connection in a preferences DataStore: the base URL, the token in
 * encrypted form only, an adult-content filter flag, and source ids bound per service and address.
 * save trims, parses and checks the URL and token before encrypting and writing them. load reads a
 * single snapshot on the IO dispatcher and decrypts the token. Callers can watch the raw settings
 * or the filter flag as flows.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import okhttp3.HttpUrl.Companion.toHttpUrl

class MetaSettingsStore(context: Context) {
    private val store = context.applicationContext.metaSettings
    /**
     * The cipher is built lazily, on the first encrypt or decrypt call.
     */
    private val cipher by lazy { CredentialCipher(context) }
    /**
     * Emits only when the URL, the still-encrypted token or the flag changes. Edits that touch
     * only binding keys are dropped by distinctUntilChanged.
     */
    val changes: Flow<Triple<String?, String?, Boolean?>> = store.data
        .map { Triple(it[URL], it[TOKEN], it[FILTER]) }
        .distinctUntilChanged()
    /**
     * A flag that was never set reads as false.
     */
    val filterEnabled: Flow<Boolean> = store.data.map { it[FILTER] ?: false }

    suspend fun setFilterEnabled(enabled: Boolean) {
        store.edit { it[FILTER] = enabled }
    }

    /**
     * Returns null, and skips decrypting, when either the URL or the token is missing.
     */
    suspend fun load(): MetaConfiguration? = withContext(Dispatchers.IO) {
        val preferences = store.data.first()
        MetaConfiguration(
            baseUrl = preferences[URL] ?: return@withContext null,
            token = cipher.decrypt(preferences[TOKEN] ?: return@withContext null),
        )
    }

    suspend fun save(baseUrl: String, token: String): Preferences =
        withContext(Dispatchers.IO) {
            val normalized = baseUrl.trim()
            val parsed = normalized.trimEnd('/').plus("/").toHttpUrl()
            // A URL carrying user info, a query or a fragment fails here with
            // IllegalArgumentException.
            require(parsed.username.isEmpty() && parsed.password.isEmpty() && parsed.query == null && parsed.fragment == null)
            // The token must be non-blank and fit on one line.
            require(token.isNotBlank() && token.none { it == '\r' || it == '\n' })
            val encryptedToken = cipher.encrypt(token)
            // The stored URL is the parsed, re-serialized form. The updated Preferences are
            // returned.
            store.edit {
                it[URL] = parsed.toString()
                it[TOKEN] = encryptedToken
            }
        }

    suspend fun clear() {
        // Only the URL and token are removed. The filter flag and any source bindings stay.
        store.edit { it.remove(URL); it.remove(TOKEN) }
    }

    suspend fun binding(service: String, address: String): String? = store.data.first()[bindingKey(service, address)]

    suspend fun saveBinding(service: String, address: String, sourceId: String) {
        store.edit { it[bindingKey(service, address)] = sourceId }
    }

    suspend fun removeBinding(service: String, address: String) {
        store.edit { it.remove(bindingKey(service, address)) }
    }

    /**
     * Bindings share the store with the settings under keys built as source:service:address, so
     * service a and address b give source:a:b.
     */
    private fun bindingKey(service: String, address: String) = stringPreferencesKey("source:$service:$address")

    private companion object {
        val URL = stringPreferencesKey("base_url")
        val TOKEN = stringPreferencesKey("encrypted_token")
        val FILTER = booleanPreferencesKey("filter_adult_content")
    }
}
