/*
 * Keeps per-song favorite flags, play counts and last-played times in a preferences DataStore and
 * reads them back as LocalSongState values. Favorites share one string set, while counts and times
 * sit under long keys built from each song id.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import kotlinx.coroutines.flow.first

class LocalMusicPreferences(context: Context) {
    private val dataStore = context.applicationContext.localMusicDataStore

    suspend fun states(songIds: Collection<String>): Map<String, LocalSongState> {
        // One snapshot serves every id, so all returned states agree; absent keys give zero plays,
        // and a stored time of zero or below becomes null.
        val prefs = dataStore.data.first()
        val favorites = prefs[FAVORITES].orEmpty()
        return songIds.associateWith { id ->
            LocalSongState(
                favorite = id in favorites,
                playCount = prefs[countKey(id)] ?: 0L,
                lastPlayedMs = prefs[playedKey(id)]?.takeIf { it > 0L },
            )
        }
    }

    suspend fun setStarred(id: String, starred: Boolean) {
        dataStore.edit { prefs ->
            val favorites = prefs[FAVORITES].orEmpty().toMutableSet()
            if (starred) favorites += id else favorites -= id
            prefs[FAVORITES] = favorites
        }
    }

    suspend fun recordPlayed(id: String, startedAtMs: Long) {
        dataStore.edit { prefs ->
            prefs[playedKey(id)] = startedAtMs
            // Runs in the same edit as the timestamp, so both change together; a first play moves
            // an absent count to 1.
            prefs[countKey(id)] = (prefs[countKey(id)] ?: 0L) + 1L
        }
    }

    private fun countKey(id: String) = longPreferencesKey("count:$id")
    private fun playedKey(id: String) = longPreferencesKey("played:$id")

    private companion object {
        val FAVORITES = stringSetPreferencesKey("favorites")
    }
}
