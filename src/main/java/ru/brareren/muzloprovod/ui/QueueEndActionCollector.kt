/*
 * Stores each emitted queue-end action in UI state, replacing the previous one and leaving other
 * fields unchanged.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import ru.brareren.muzloprovod.data.QueueEndAction

internal class QueueEndActionCollector(
    private val model: AppViewModel,
) : FlowCollector<QueueEndAction> {
    override suspend fun emit(value: QueueEndAction) = model._uiState.update { it.copy(queueEndAction = value) }
}
