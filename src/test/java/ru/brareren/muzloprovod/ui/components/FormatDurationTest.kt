package ru.brareren.muzloprovod.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatDurationTest {
    @Test
    fun minutesUnderAnHourAndHoursAbove() {
        assertEquals("0:00", formatDuration(0))
        assertEquals("0:07", formatDuration(7))
        assertEquals("2:39", formatDuration(159))
        assertEquals("59:59", formatDuration(3599))
        // 3725 s is 1 h 2 min 5 s; hours show from 3600 s up.
        assertEquals("1:02:05", formatDuration(3725))
        // Negative input shows as zero.
        assertEquals("0:00", formatDuration(-5))
    }
}
