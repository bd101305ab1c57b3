/*
 * Forwards only each UI state's selectedServer to the wrapped collector, repeats and nulls
 * included.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector

import ru.brareren.muzloprovod.data.ServerProfile

internal class SelectedServerCollector(
    private val collector: FlowCollector<ServerProfile?>,
) : FlowCollector<AppUiState> {
    override suspend fun emit(value: AppUiState) = collector.emit(value.selectedServer)
}
