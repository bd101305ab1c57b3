package ru.brareren.muzloprovod.playback

import ru.brareren.muzloprovod.data.network.ManualRating

/**
 * First index eligible for playback.
 *
 * The walk starts with [start], advances by [direction], and (when [wrap] is true) treats the
 * queue as circular — stopping only after visiting [size] slots. Terminology:
 * - direction = +1 → next, −1 → previous.
 *
 * Returns null when the queue is empty, when every visited index is not allowed, or when the
 * non-wrapping traversal leaves the queue before finding an allowed index.
 */
internal fun eligibleQueueIndex(
    size: Int,
    start: Int,
    direction: Int,
    wrap: Boolean,
    allowed: (Int) -> Boolean,
): Int? {
    // Guards the modulo below against division by zero.
    if (size == 0) return null
    repeat(size) { step ->
        val raw = start + direction * step
        // Without wrap, stepping past either end ends the search.
        if (!wrap && (raw !in 0 until size)) return null
        // Maps negative steps into range: size 5, raw -1 gives ((-1 % 5) + 5) % 5 = 4.
        val idx = ((raw % size) + size) % size
        if (allowed(idx)) return idx
    }
    return null
}

/**
 * Content-filter gate.
 *
 * While [enabled], playback is allowed only for tracks manually marked [ManualRating.SAFE].
 * When the filter is off, everything is allowed.
 */
internal fun contentAllowed(enabled: Boolean, rating: ManualRating?): Boolean =
    !enabled || rating == ManualRating.SAFE
