/*
 * Restores repository ratings for the keys visible under the controller's current source.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.MetaRatingsRepository

internal suspend fun restoreVisibleRatings(repository: MetaRatingsRepository, controller: MetaRatingsController) {
    repository.restore(controller.visibleKeys(controller.state.value.sourceId))
}
