/*
 * Fixed share durations in hours, turned into expiry timestamps.
 */
package ru.brareren.muzloprovod.data

import java.util.concurrent.TimeUnit

enum class ShareLifetime(private val hours: Long) {
    Hour(1),
    Day(24),
    Week(168),
    Month(720),
    Year(8_760);

    /**
     * Example: Day with nowMs 0 gives 86,400,000.
     */
    fun expiresAt(nowMs: Long): Long = nowMs + TimeUnit.HOURS.toMillis(hours)
}
