package ru.brareren.muzloprovod.data

/**
 * The lyrics of a song. [synced] is `true` when the [lines] carry start times in
 * milliseconds; [offsetMs] is added to the playback position before matching lines.
 */
data class SongLyrics(
    val lines: List<LyricLine>,
    val synced: Boolean = false,
    val offsetMs: Long = 0L,
) {
    /** The lyrics flattened to plain text, one line per row. */
    val text: String get() = lines.joinToString("\n") { it.text }

    /** Whether this lyric actually carries timing and can drive the synced view. */
    val hasTiming: Boolean get() = synced && lines.any { it.startMs != null }

    /** Whether at least one line carries word-level timing. */
    val hasWordTiming: Boolean get() = hasTiming && lines.any { it.cues.isNotEmpty() }

    /**
     * Index of the line that should be highlighted at [positionMs], or `null` when
     * there is no timing to follow.
     */
    fun activeLineIndex(positionMs: Long): Int? {
        if (!hasTiming) return null
        val at = positionMs + offsetMs
        // Lines without a start time never match; the last timed line at or before the shifted
        // position wins, so with starts 0, 1000, 2500 and position 1800 the index is 1.
        val index = lines.indexOfLast { (it.startMs ?: return@indexOfLast false) <= at }
        // Before the first timed line starts there is nothing to highlight, so -1 becomes null.
        return index.takeIf { it >= 0 }
    }

    /**
     * The word cues of line [lineIndex] that have already started at [positionMs].
     * Empty unless that line is the currently active one.
     */
    fun highlightedCues(lineIndex: Int, positionMs: Long): List<LyricCue> {
        val active = activeLineIndex(positionMs) ?: return emptyList()
        if (active != lineIndex) return emptyList()
        val at = positionMs + offsetMs
        // Cues use the same offset-shifted position as line matching, so word and line
        // highlighting stay aligned.
        return lines[lineIndex].cues.filter { it.startMs <= at }
    }

    companion object {
        fun fromPlainText(text: String?): SongLyrics? {
            // Null, empty or whitespace-only text yields no lyrics rather than a single blank
            // line.
            if (text.isNullOrBlank()) return null
            // Plain text carries no timing, so the result is unsynced and activeLineIndex always
            // returns null for it.
            return SongLyrics(text.split('\n').map { LyricLine(it) })
        }
    }
}
