package ru.brareren.muzloprovod.data

import ru.brareren.muzloprovod.data.network.MetaRating

/**
 * One track's rating as the app knows it. [value] is the last confirmed rating; [failure] and
 * [operation] tell what failed last and while doing what; [pending] is true while a write runs.
 */
data class RatingState(
    val value: MetaRating? = null,
    val status: RatingLoadStatus = RatingLoadStatus.NotLoaded,
    val failure: RatingFailure? = null,
    val operation: RatingOperation? = null,
    val pending: Boolean = false,
)
