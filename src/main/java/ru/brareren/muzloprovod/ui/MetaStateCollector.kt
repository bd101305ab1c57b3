/*
 * Copies each meta state into UI state, and leaves MetaSettings for Sources once meta is neither
 * configured nor filter-enabled.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MetaStateCollector(
    private val model: AppViewModel,
) : FlowCollector<MetaUiState> {
    override suspend fun emit(state: MetaUiState) = model._uiState.update {
        it.copy(meta = state, screen = if (it.screen == Screen.MetaSettings && !state.configured && !state.filterEnabled) Screen.Sources else it.screen)
    }
}
