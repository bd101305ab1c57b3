/*
 * Immutable snapshot of the queue, the position, the settings and the content-filter status. Its
 * derived getters give the current song and whether skip controls apply.
 */
package ru.brareren.muzloprovod.playback

import ru.brareren.muzloprovod.data.RatingState
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.Song

data class PlaybackState(
    val queue: List<Song> = emptyList(),
    val accountKey: String? = null,
    val currentIndex: Int = -1,
    val isPlaying: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val volume: Float = 0f,
    val isReconnecting: Boolean = false,
    val errorMessage: String? = null,
    val shuffleEnabled: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.Off,
    val replayGainSettings: ReplayGainSettings = ReplayGainSettings(),
    val contentFilterEnabled: Boolean = true,
    val contentRatings: Map<String, RatingState> = emptyMap(),
    val contentFilterMessage: String? = null,
    val contentFilterPlayRequested: Boolean = false,
) {
    /**
     * Null for the default index of -1 or any index outside the queue.
     */
    val currentSong: Song?
        get() = queue.getOrNull(currentIndex)

    /**
     * Example: in a queue of 3 at index 2, this is true only when repeat is not Off.
     */
    val canNext: Boolean
        get() = currentSong != null && (currentIndex < queue.lastIndex || repeatMode != RepeatMode.Off)

    /**
     * At index 0 this becomes true once the position passes 5,000 ms, for example at 5,001, or
     * whenever repeat is on.
     */
    val canPrevious: Boolean
        get() = currentSong != null && (currentIndex > 0 || positionMs > 5_000 || repeatMode != RepeatMode.Off)
}
