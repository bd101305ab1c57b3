/*
 * Loads saved profiles with the stored selection, or else the first profile's id, or null when
 * none exist.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.loadServersAndSelection(): Pair<List<ServerProfile>, String?> =
    store.load().let { servers -> servers to (store.selectedId() ?: servers.firstOrNull()?.id) }
