package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable
import ru.brareren.muzloprovod.data.LyricCue

/** One lyrics entry of getLyricsBySongId; offset is in milliseconds. */
@Serializable
data class StructuredLyricsDto(
    val line: List<LyricLineDto> = emptyList(),
    val cueLine: List<CueLineDto> = emptyList(),
    val synced: Boolean = false,
    val offset: Long = 0L,
    val kind: String? = null,
)

/** Word timing of the line at [index]; byte offsets count UTF-8 bytes of the line's value. */
@Serializable
data class CueLineDto(
    val index: Int = -1,
    val value: String = "",
    val cue: List<CueDto> = emptyList(),
) {
    fun cuesFor(text: String): List<LyricCue> = cue.mapNotNull { cue ->
        val start = cue.start ?: return@mapNotNull null
        val startChar = charIndex(text, cue.byteStart ?: return@mapNotNull null)
        val endChar = charIndex(text, (cue.byteEnd ?: return@mapNotNull null) + 1)
        if (startChar >= endChar) null else LyricCue(start, startChar, endChar)
    }

    // The char index at which the given UTF-8 byte offset falls, clamped to the text.
    private fun charIndex(text: String, byteOffset: Int): Int {
        var bytes = 0
        text.forEachIndexed { index, char ->
            if (bytes >= byteOffset) return index
            bytes += char.toString().toByteArray().size
        }
        return text.length
    }
}

@Serializable
data class CueDto(
    val start: Long? = null,
    val end: Long? = null,
    val value: String = "",
    val byteStart: Int? = null,
    val byteEnd: Int? = null,
)
