/*
 * Hands each emitted profile, null included, straight to metaRatings.setServer with no filtering
 * or deduplication.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector

import ru.brareren.muzloprovod.data.ServerProfile

internal class ServerProfileCollector(
    private val model: AppViewModel,
) : FlowCollector<ServerProfile?> {
    override suspend fun emit(value: ServerProfile?) = model.metaRatings.setServer(value)
}
