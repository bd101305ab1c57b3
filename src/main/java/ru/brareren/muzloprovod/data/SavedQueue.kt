package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

@Serializable
data class SavedQueue(
    val songs: List<Song>,
    val currentIndex: Int,
    val positionMs: Long,
    val wasPlaying: Boolean = false,
) {
    /**
     * Null when currentIndex falls outside the list, including an empty queue.
     */
    val currentSong: Song? get() = songs.getOrNull(currentIndex)

    // A saved position at or past the end of the current track restarts it from the beginning.
    val resumePositionMs: Long get() {
        // A missing or zero duration gives 0, which never matches the range, so the position is
        // kept.
        val durationMs = (currentSong?.durationSeconds ?: 0) * 1_000L
        return if (durationMs in 1..positionMs) 0L else positionMs.coerceAtLeast(0L)
    }
}
