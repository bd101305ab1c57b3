package ru.brareren.muzloprovod.data

import kotlinx.coroutines.flow.Flow

/**
 * Settings for the rating feature: the persisted configuration, the per-track binding to a
 * source, and the enable toggle.
 */
interface QueueRatingSettings {

    /** The persisted configuration. */
    suspend fun configuration(): MetaConfiguration

    /** Whether the rating feature is turned on. */
    suspend fun enabled(): Boolean

    /** The cached sourceId bound to (service, address), or null when none is bound. */
    suspend fun binding(service: String, address: String): String?

    /** Persists the sourceId resolved for (service, address). Does nothing by default. */
    suspend fun saveBinding(service: String, address: String, sourceId: String) {}

    /** Erases the binding stored for (service, address). Does nothing by default. */
    suspend fun invalidateBinding(service: String, address: String) {}

    /** Emits whenever the settings change. */
    val changes: Flow<Unit>
}
