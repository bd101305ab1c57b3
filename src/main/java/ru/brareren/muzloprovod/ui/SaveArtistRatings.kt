/*
 * Saves a batch of album ratings. It first sends the cached song descriptions for the request's
 * tracks, then the ratings, and then stamps each track's load time.
 */
package ru.brareren.muzloprovod.ui

import android.os.SystemClock

import ru.brareren.muzloprovod.data.AlbumRatingRequest
import ru.brareren.muzloprovod.data.MetaRatingsRepository
import ru.brareren.muzloprovod.data.RatingKey

internal suspend fun saveArtistRatings(
    request: AlbumRatingRequest,
    captured: Long,
    controller: MetaRatingsController,
    repository: MetaRatingsRepository,
    sourceId: String,
    account: String,
) {
    // Throws IllegalStateException if the source revision changed before saving starts.
    check(captured == controller.revision) { "Источник изменился" }
    val trackIds = request.trackIds
    val songs = trackIds.mapNotNull { controller.descriptions[account to it] }
    repository.describe(sourceId, songs)
    repository.setBatch(request)
    // Re-checked after the repository calls, so no timestamps are recorded if the revision changed
    // in the meantime.
    if (captured == controller.revision) {
        trackIds.forEach { controller.loadedAt[RatingKey(sourceId, it)] = SystemClock.elapsedRealtime() }
    }
}
