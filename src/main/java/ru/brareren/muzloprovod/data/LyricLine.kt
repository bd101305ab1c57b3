/*
 * One lyric line with an optional start time; cues default to empty.
 */
package ru.brareren.muzloprovod.data

data class LyricLine(
    val text: String,
    val startMs: Long? = null,
    val cues: List<LyricCue> = emptyList(),
)
