/*
 * Serializable body pairing a manual rating with an optional track.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class SetRatingRequest(
    val rating: ManualRating,
    val track: MetaTrack? = null,
) {
    init {
        // UNKNOWN is rejected with IllegalArgumentException, even when the request is
        // deserialized.
        require(rating != ManualRating.UNKNOWN)
    }
}
