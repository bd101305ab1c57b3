/*
 * Replaces the ratings map in the controller state with each map the flow emits, so the latest
 * emission fully supersedes earlier ones.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.RatingState

internal class RatingStatesCollector(
    private val controller: MetaRatingsController,
) : FlowCollector<Map<RatingKey, RatingState>> {
    override suspend fun emit(value: Map<RatingKey, RatingState>) {
        controller.change {
            it.copy(
                ratings = value,
            )
        }
    }
}
