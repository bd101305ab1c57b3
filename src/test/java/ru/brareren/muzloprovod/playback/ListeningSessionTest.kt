/*
 * Checks when a ListeningSession counts a play: scrobbles samples a fresh session as playing at
 * clock zero, again after the listened time, then as stopped, and counts calls of its last
 * callback.
 */
package ru.brareren.muzloprovod.playback

import org.junit.Assert.assertEquals
import org.junit.Test

class ListeningSessionTest {
    /** Listens [listenedMs] to a track of [durationMs] and returns how many scrobbles were made. */
    private fun scrobbles(durationMs: Long, listenedMs: Long): Int {
        var now = 0L
        var count = 0
        val session = ListeningSession(durationMs, { now }, { 1_000L }, {}, { count++ })
        session.sample(isPlaying = true)
        now += listenedMs
        session.sample(isPlaying = true)
        session.sample(isPlaying = false)
        return count
    }

    @Test
    fun playCountsAfterHalfTheTrackOrFourMinutesForTracksOverThirtySeconds() {
        // For 180 s the threshold is half, 90 s; for 600 s the four-minute cap, 240 s, comes
        // before half; a 30 s track never counts.
        assertEquals(0, scrobbles(180_000L, 89_999L))
        assertEquals(1, scrobbles(180_000L, 90_000L))
        assertEquals(0, scrobbles(600_000L, 239_999L))
        assertEquals(1, scrobbles(600_000L, 240_000L))
        assertEquals(0, scrobbles(30_000L, 30_000L))
    }
}
