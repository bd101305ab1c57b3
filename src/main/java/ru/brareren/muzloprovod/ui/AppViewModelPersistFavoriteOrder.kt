/*
 * Saves a favorite order, given as a list of ids, for one server.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.persistFavoriteOrder(server: ServerProfile, ids: List<String>) {
    favoriteOrderStore.save(server, ids)
}
