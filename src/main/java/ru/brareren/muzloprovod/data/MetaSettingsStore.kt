package ru.brareren.muzloprovod.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * One DataStore per process for "meta_settings"; the delegate keeps the file from being opened
 * twice.
 */
internal val Context.metaSettings: DataStore<Preferences> by preferencesDataStore(name = "meta_settings")
