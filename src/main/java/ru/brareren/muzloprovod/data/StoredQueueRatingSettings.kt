/*
 * Implements QueueRatingSettings by passing each call to one MetaSettingsStore created from the
 * given context, so settings and bindings are read from and written to that store.
 */
package ru.brareren.muzloprovod.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal class StoredQueueRatingSettings(
    context: Context,
) : QueueRatingSettings {
    private val store = MetaSettingsStore(context)

    /**
     * Each store emission becomes Unit, so collectors learn only that something changed, not what.
     */
    override val changes: Flow<Unit> = store.changes.map {}

    /**
     * first() suspends until the flag flow emits, then returns that single value.
     */
    override suspend fun enabled(): Boolean = store.filterEnabled.first()

    /**
     * Without stored configuration, callers get one built from two empty strings rather than null.
     */
    override suspend fun configuration(): MetaConfiguration = store.load() ?: MetaConfiguration("", "")

    override suspend fun binding(
        service: String,
        address: String,
    ): String? = store.binding(service, address)

    override suspend fun saveBinding(
        service: String,
        address: String,
        sourceId: String,
    ) = store.saveBinding(service, address, sourceId)

    override suspend fun invalidateBinding(
        service: String,
        address: String,
    ) = store.removeBinding(service, address)
}
