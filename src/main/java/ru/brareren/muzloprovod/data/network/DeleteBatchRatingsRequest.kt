/*
 * Serializable request pairing one sourceId with a batch of track ids.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class DeleteBatchRatingsRequest(
    val sourceId: String,
    val trackIds: List<String>
) {
    init {
        // An empty list or more than 1000 ids throws IllegalArgumentException.
        require(trackIds.size in 1..1000)
        trackIds.forEach { trackId ->
            validateMetaTrack(sourceId = sourceId, trackId = trackId)
        }
    }
}
