/*
 * Performs one rating write through the repository and applies its outcome to the
 * MetaRatingsController. On success it records when the key was loaded. On an authorization
 * failure it flags the controller and shows an error.
 */
package ru.brareren.muzloprovod.ui

import android.os.SystemClock
import ru.brareren.muzloprovod.data.MetaRatingsRepository
import ru.brareren.muzloprovod.data.RatingFailure
import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.network.ManualRating

internal suspend fun MetaRatingsController.setRating(
    repo: MetaRatingsRepository,
    key: RatingKey,
    rating: ManualRating,
    captured: Long,
    onComplete: (Boolean) -> Unit,
) {
    // The finally block frees the key even if set throws. In that case the exception propagates
    // and onComplete never runs.
    val ok = try { repo.set(key, rating) } finally { pendingWrites.remove(key) }
    // Drop the result if the controller state changed while the write was in flight.
    if (captured != revision) return
    if (ok) loadedAt[key] = SystemClock.elapsedRealtime()
    else if (repo.states.value[key]?.failure == RatingFailure.Authorization) {
        authorizationFailed = true
        change { it.copy(error = "Неверный API-токен. Проверьте подключение muzloprovod-meta в «Источниках».", sourceReady = false) }
    }
    onComplete(ok)
}
