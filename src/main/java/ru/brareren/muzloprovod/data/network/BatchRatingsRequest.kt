/*
 * Serializable request applying one manual rating to a batch of tracks; plain trackIds are encoded
 * only as MetaTrack entries, and construction rejects invalid batches.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class BatchRatingsRequest(
    val sourceId: String,

    @Transient
    val trackIds: List<String> = emptyList(),

    val rating: ManualRating,

    @EncodeDefault
    val tracks: List<MetaTrack>? = trackIds.map { MetaTrack(trackId = it) },
) {
    init {
        require(rating == ManualRating.SAFE || rating == ManualRating.EXPLICIT)

        // A null tracks falls back to the unencoded trackIds list.
        val ids = tracks?.map { it.trackId } ?: trackIds
        require(ids.size in 1..1_000)
        ids.forEach { validateMetaTrack(sourceId, it) }
    }
}
