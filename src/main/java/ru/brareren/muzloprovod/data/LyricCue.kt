/*
 * Timed character range starting at startMs; endCharExclusive is one past its last character.
 */
package ru.brareren.muzloprovod.data

data class LyricCue(
    val startMs: Long,
    val startChar: Int,
    val endCharExclusive: Int,
)
