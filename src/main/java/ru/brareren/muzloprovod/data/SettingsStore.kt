/*
 * Keeps a few user preferences in a Preferences DataStore, exposing one-shot suspend reads, mapped
 * Flows that re-emit on each change, and suspend edits. Enums are stored by name and read back by
 * name match, so absent or unrecognized values fall back to defaults. Replay-gain settings are
 * sanitized when written and again when read.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Small app preferences. */
internal class SettingsStore(context: Context) {
    private val dataStore = context.applicationContext.settingsDataStore

    /** Currently stored source id, or null when none is selected. */
    suspend fun selectedSourceId(): String? = dataStore.data.first()[SELECTED_SOURCE]

    /** Queue completion behavior; missing or unknown values fall back to Radio. */
    val queueEndAction = dataStore.data.map { preferences ->
        QueueEndAction.entries.firstOrNull { it.name == preferences[QUEUE_END_ACTION] }
            ?: QueueEndAction.Radio
    }

    /** Replay-gain configuration, sanitized on every read. */
    val replayGain = dataStore.data.map { preferences ->
        ReplayGainSettings(
            mode = ReplayGainMode.entries.firstOrNull { it.name == preferences[REPLAY_GAIN_MODE] }
                ?: ReplayGainMode.Off,
            preampDb = preferences[REPLAY_GAIN_PREAMP] ?: 0f,
            preventClipping = preferences[REPLAY_GAIN_CLIPPING] ?: true,
        ).sanitized()
    }

    /**
     * Stores the enum name, so renaming a QueueEndAction entry makes earlier saves read back as
     * Radio.
     */
    suspend fun saveQueueEndAction(action: QueueEndAction) {
        dataStore.edit { it[QUEUE_END_ACTION] = action.name }
    }

    suspend fun saveReplayGain(settings: ReplayGainSettings) {
        // Sanitizing here keeps stored values bounded, besides the sanitizing done on every read.
        val sanitized = settings.sanitized()
        // All three keys change in one edit, so collectors never see a half-written configuration.
        dataStore.edit { preferences ->
            preferences[REPLAY_GAIN_MODE] = sanitized.mode.name
            preferences[REPLAY_GAIN_PREAMP] = sanitized.preampDb
            preferences[REPLAY_GAIN_CLIPPING] = sanitized.preventClipping
        }
    }

    /**
     * A null id removes the key, making selectedSourceId return null again.
     */
    suspend fun selectSource(id: String?) {
        dataStore.edit { preferences ->
            if (id == null) preferences.remove(SELECTED_SOURCE) else preferences[SELECTED_SOURCE] = id
        }
    }

    /**
     * These strings are the persisted key names; changing one orphans values saved under it.
     */
    private companion object {
        val SELECTED_SOURCE = stringPreferencesKey("selected")
        val QUEUE_END_ACTION = stringPreferencesKey("queue_end_action")
        val REPLAY_GAIN_MODE = stringPreferencesKey("replay_gain_mode")
        val REPLAY_GAIN_PREAMP = floatPreferencesKey("replay_gain_preamp")
        val REPLAY_GAIN_CLIPPING = booleanPreferencesKey("replay_gain_clipping")
    }
}
