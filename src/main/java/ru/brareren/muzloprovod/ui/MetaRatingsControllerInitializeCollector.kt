package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector

internal class MetaRatingsControllerInitializeCollector(
    private val controller: MetaRatingsController,
) : FlowCollector<Boolean> {
    /**
     * Each emission replaces the flag: true marks initialization as failed, and false clears it.
     */
    override suspend fun emit(value: Boolean) {
        controller.change {
            it.copy(
                initializeFailed = value,
            )
        }
    }
}
