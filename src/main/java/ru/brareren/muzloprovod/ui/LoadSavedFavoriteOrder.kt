/*
 * Returns the favorite order that favoriteOrderStore holds for the given server.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun AppViewModel.loadSavedFavoriteOrder(server: ServerProfile): List<String> =
    favoriteOrderStore.load(server)
