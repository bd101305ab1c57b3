/*
 * Snapshot for openDetail and back(): full state, its screen, stacked targets.
 */
package ru.brareren.muzloprovod.ui

internal data class DetailContext(
    val uiState: AppUiState,
    val origin: Screen,
    val history: List<DetailTarget>
)
