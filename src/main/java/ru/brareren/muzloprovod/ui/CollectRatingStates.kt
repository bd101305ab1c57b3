/*
 * Feeds each rating-state map the repository emits into the controller through
 * RatingStatesCollector.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.MetaRatingsRepository

internal suspend fun collectRatingStates(repository: MetaRatingsRepository, controller: MetaRatingsController) {
    repository.states.collect(RatingStatesCollector(controller))
}
