/*
 * Keeps distinct track IDs for one rating and writes them in batches of at most 1000, resuming
 * from completedCount.
 */
package ru.brareren.muzloprovod.data

import ru.brareren.muzloprovod.data.network.ManualRating

class ArtistRatingRequest(
    val sourceId: String,
    ids: List<String>,
    val rating: ManualRating,
) {
    /**
     * Needs at least one ID.
     */
    val trackIds = ids.distinct().also { uniqueIds ->
        require(uniqueIds.isNotEmpty())
        uniqueIds.chunked(1000).forEach { AlbumRatingRequest(sourceId, it, rating) }
    }
    var completedCount = 0
        private set

    suspend fun save(write: suspend (AlbumRatingRequest) -> Unit) {
        while (completedCount < trackIds.size) {
            val ids = trackIds.drop(completedCount).take(1000)
            val request = AlbumRatingRequest(sourceId, ids, rating)
            write(request)
            // Advanced only after write returns, so a throwing write leaves the batch for the next
            // save.
            completedCount += ids.size
        }
    }
}
