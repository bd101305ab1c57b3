package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that mirrors the stored filter setting into the controller state.
 */
internal class FilterEnabledCollector(
    private val controller: MetaRatingsController,
) : FlowCollector<Boolean> {
    /**
     * Each emission of the stored filter setting replaces the filter flag.
     */
    override suspend fun emit(value: Boolean) {
        controller.change {
            it.copy(
                filterEnabled = value,
            )
        }
    }
}
