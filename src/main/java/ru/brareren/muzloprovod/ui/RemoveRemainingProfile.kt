/*
 * Removes a profile from the store by its id and returns the store's resulting list.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

internal suspend fun removeRemainingProfile(model: AppViewModel, profile: ServerProfile): List<ServerProfile> {
    return model.store.remove(profile.id)
}
