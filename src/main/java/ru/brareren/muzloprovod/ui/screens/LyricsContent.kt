/*
 * Renders song lyrics in a Compose list: a placeholder message when there are none, one text block
 * when the lines have no timing, and otherwise one item per line that scrolls with playback. The
 * active line comes from the playback position, and a keyed LaunchedEffect scrolls the caller's
 * list state whenever that line changes. The small private helpers set a semantics description or
 * a state value.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.SongLyrics
import ru.brareren.muzloprovod.ui.theme.AppSpacing

@Composable
internal fun LyricsContent(
    lyrics: SongLyrics?,
    positionMs: Long?,
    listState: LazyListState
) {
    // Null lyrics show only the placeholder, and the early return keeps the rest from composing.
    if (lyrics == null) {
        Text(
            text = stringResource(R.string.lyrics_empty),
            modifier = Modifier.padding(AppSpacing.large),
            style = MaterialTheme.typography.bodyLarge
        )
        return
    }
    if (!lyrics.hasTiming) {
        // Untimed lyrics are shown as one block of text
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState
        ) {
            item {
                Text(
                    text = lyrics.text,
                    modifier = Modifier.padding(AppSpacing.large),
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        return
    }
    // This stays null when no playback position is known, so no line is treated as active and no
    // scroll happens.
    val activeIndex = positionMs?.let { lyrics.activeLineIndex(it) }
    // Keep a couple of lines above the active one visible
    LaunchedEffect(lyrics, activeIndex) {
        if (activeIndex != null) {
            // The two-line margin is clamped at zero: active index 5 scrolls to item 3, and index
            // 0 or 1 scrolls to item 0, never a negative index.
            listState.animateScrollToItem((activeIndex - 2).coerceAtLeast(0))
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(horizontal = AppSpacing.large, vertical = AppSpacing.section),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.large)
    ) {
        // The list has one item per lyric line, and each item gets its own index.
        items(lyrics.lines.size) { index ->
            with(LyricsItemContent(lyrics.lines, activeIndex, positionMs, lyrics)) { invoke(index) }
        }
    }
}

private fun androidx.compose.ui.semantics.SemanticsPropertyReceiver.albumTrackRowDescription(
    trackTitle: String,
    artistName: String
) {
    // The title comes first, then a comma, then the artist, for example "Song, Artist".
    contentDescription = "$trackTitle, $artistName"
}

private fun MutableState<String>.setDetailTitle(
    title: String
) {
    // Composables that read this state recompose after the assignment.
    value = title
}

private fun MutableState<List<PlaylistDragTrack>>.setPlaylistDragTracks(
    tracks: List<PlaylistDragTrack>
) {
    value = tracks
}
