/*
 * Maps a UI-state flow to the selected server by wrapping each downstream collector; every collect
 * call collects source again.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ru.brareren.muzloprovod.data.ServerProfile

internal class SelectedServerFlow(
    private val source: Flow<AppUiState>,
) : Flow<ServerProfile?> {
    override suspend fun collect(collector: FlowCollector<ServerProfile?>) =
        source.collect(SelectedServerCollector(collector))
}
