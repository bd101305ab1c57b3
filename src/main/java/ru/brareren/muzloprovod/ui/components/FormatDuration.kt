package ru.brareren.muzloprovod.ui.components

/**
 * Formats whole seconds as m:ss, or h:mm:ss from one hour on: 159 gives "2:39", 3725 gives
 * "1:02:05". Negative values count as zero.
 */
fun formatDuration(seconds: Int): String {
    val total = seconds.coerceAtLeast(0)
    val hours = total / 3600
    // For 3725: 3725 % 3600 = 125, and 125 / 60 = 2 minutes; 3725 % 60 = 5 seconds.
    val minutes = total % 3600 / 60
    val rest = total % 60
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, minutes, rest)
    } else {
        "%d:%02d".format(minutes, rest)
    }
}
