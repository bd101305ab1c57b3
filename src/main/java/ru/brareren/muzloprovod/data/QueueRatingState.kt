package ru.brareren.muzloprovod.data

/**
 * The rating summary for the queue. [enabled] mirrors the settings toggle. [trackIds] is the set
 * of tracks in the current source. [service]/[sourceId] identify the current source (null when
 * none). [ratings] maps trackId -> state. [loading] is true while a fetch is in flight; [error]
 * is true when that fetch failed.
 */
data class QueueRatingState(
    val enabled: Boolean = true,
    /** The account the current ratings belong to, or null when unknown. */
    val account: String? = null,
    val trackIds: Set<String> = emptySet(),
    val service: String? = null,
    val sourceId: String? = null,
    val ratings: Map<String, RatingState> = emptyMap(),
    val loading: Boolean = false,
    /** Why the ratings could not be had, or null. */
    val failure: String? = null,
) {
    val error: Boolean get() = failure != null
}
