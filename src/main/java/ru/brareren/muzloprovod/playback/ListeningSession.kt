/*
 * Measures how long a track has played, using the monotonic clock between successive sample calls.
 * It fires onStarted once with the wall-clock start time, then fires onScrobble once with that
 * same start after enough listening.
 */
package ru.brareren.muzloprovod.playback

class ListeningSession(
    durationMs: Long,
    private val monotonicMs: () -> Long,
    private val wallTimeMs: () -> Long,
    private val onStarted: (Long) -> Unit,
    private val onScrobble: (Long) -> Unit,
) {
    private var durationMs = durationMs
    private var startedAtMs: Long? = null
    private var listenedMs = 0L
    private var lastSampleMs = monotonicMs()
    private var playing = false
    private var submitted = false

    fun sample(
        isPlaying: Boolean,
        knownDurationMs: Long = durationMs,
    ) {
        val nowMs = monotonicMs()
        // The interval counts only when the previous sample reported playing, and a clock that
        // steps backwards adds nothing.
        if (playing) listenedMs += (nowMs - lastSampleMs).coerceAtLeast(0L)
        lastSampleMs = nowMs
        if (knownDurationMs > 0L) durationMs = knownDurationMs
        playing = isPlaying
        if (isPlaying && startedAtMs == null) {
            startedAtMs = wallTimeMs()
            onStarted(requireNotNull(startedAtMs))
        }
        val started = startedAtMs ?: return
        // Tracks longer than 30 s count once half of them, or at most 4 minutes, has been heard.
        if (submitted || durationMs <= 30_000L) return
        // A 3-minute track needs 90 000 ms of listening, and a 10-minute track is capped at 240
        // 000 ms.
        val threshold = minOf(durationMs / 2L, 4 * 60_000L)
        if (listenedMs >= threshold) {
            submitted = true
            onScrobble(started)
        }
    }
}
