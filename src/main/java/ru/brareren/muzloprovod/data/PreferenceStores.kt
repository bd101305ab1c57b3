/*
 * Declares three preferences DataStores as Context extension properties. The delegate keeps one
 * store per file name within the process.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * The first read of this store copies only the "selected" key from the "servers" shared
 * preferences file. Other keys in that file are not moved.
 */
internal val Context.settingsDataStore by preferencesDataStore(
    name = "settings",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, "servers", setOf("selected")))
    },
)

/**
 * Copies every key from the "local_music" shared preferences file into a store of the same name.
 */
internal val Context.localMusicDataStore by preferencesDataStore(
    name = "local_music",
    produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, "local_music"))
    },
)

/**
 * A store that starts empty, with no migration.
 */
internal val Context.metaSettings: DataStore<Preferences> by preferencesDataStore(name = "meta_settings")
