/*
 * Turns a structured-lyrics response into a single SongLyrics by building one candidate per entry
 * and picking the best.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable
import ru.brareren.muzloprovod.data.LyricLine
import ru.brareren.muzloprovod.data.SongLyrics

@Serializable
data class LyricsListDto(
    val structuredLyrics: List<StructuredLyricsDto> = emptyList(),
) {
    /**
     * Candidates with blank text are dropped. The rest are ranked: main kind (a null kind counts
     * as main) first, then word timing, then line timing. The best one is returned, or null if
     * none remain.
     */
    fun lyrics(): SongLyrics? = structuredLyrics
        .asSequence()
        .map { lyrics ->
            val lines = lyrics.line.mapIndexed { index, line ->
                // Snapshot the per-word timing in the same pass so it stays aligned with its line.
                val cues = lyrics.cueLine
                    .firstOrNull { cue -> cue.index == index && cue.value == line.value }
                    ?.cuesFor(line.value)
                    .orEmpty()
                // Cues attach only when the cue line at the same index has identical text;
                // otherwise the line gets no cues.
                LyricLine(startMs = line.start, text = line.value, cues = cues)
            }
            // The DTO stays paired with its result so the sort can still read its kind.
            lyrics to SongLyrics(
                lines = lines,
                synced = lyrics.synced,
                offsetMs = lyrics.offset,
            )
        }
        .filter { (_, songLyrics) ->
            songLyrics.text.isNotBlank()
        }
        .sortedWith(
            compareByDescending<Pair<StructuredLyricsDto, SongLyrics>> { (lyrics, _) ->
                lyrics.kind == null || lyrics.kind == "main"
            }.thenByDescending { (_, songLyrics) ->
                songLyrics.hasWordTiming
            }.thenByDescending { (_, songLyrics) ->
                songLyrics.hasTiming
            }
        )
        .firstOrNull()
        ?.second
}
