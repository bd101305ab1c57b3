/*
 * Serializable payload with a required sourceId, plus optional trackIds and tracks lists that
 * default to null.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ResolveRatingsRequest(
    val sourceId: String,
    val trackIds: List<String>? = null,
    val tracks: List<MetaTrack>? = null
)
