/*
 * Renders one lyric line as a lazy-list item, given the full line list, the active index, the
 * playback position and the song lyrics. Only the active line, and only when a position is known,
 * asks highlightedCues for character ranges. Those ranges are painted as primary-colored semibold
 * spans over the line text, and the active line also gets the larger title style.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import ru.brareren.muzloprovod.data.LyricCue
import ru.brareren.muzloprovod.data.LyricLine
import ru.brareren.muzloprovod.data.SongLyrics

class LyricsItemContent(
    private val items: List<LyricLine>,
    private val activeIndex: Int?,
    private val positionMs: Long?,
    private val lyrics: SongLyrics
) {

    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        val line = items[i]
        // A null activeIndex means no line is active, so every line renders plain.
        val isActive = activeIndex != null && i == activeIndex
        val cues = if (!isActive) {
            emptyList<LyricCue>()
        } else {
            positionMs?.let { lyrics.highlightedCues(i, it) }.orEmpty()
        }

        val highlight = MaterialTheme.colorScheme.primary
        val annotated = buildAnnotatedString {
            // An empty line still gets a space so it keeps its height
            append(if (line.text.isEmpty()) " " else line.text)
            for (cue in cues) {
                addStyle(
                    style = SpanStyle(
                        color = highlight,
                        fontWeight = FontWeight.SemiBold
                    ),
                    start = cue.startChar,
                    end = cue.endCharExclusive
                )
            }
        }

        Text(
            text = annotated,
            style = if (isActive) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyLarge,
            fontWeight = if (isActive && line.cues.isEmpty()) FontWeight.SemiBold else FontWeight.Normal,
            color = if (isActive && line.cues.isEmpty()) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}
