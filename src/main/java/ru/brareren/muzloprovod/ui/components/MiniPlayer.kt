/*
 * Renders the compact now-playing bar purely from the caller's values and keeps no state, so
 * position, duration and the playing and reconnecting flags must be passed fresh on each
 * recomposition. The whole surface is one click target for onClick. Each icon button consumes its
 * own taps, so pressing one does not also open the player. Previous and next are enabled only
 * through canPrevious and canNext, while the toggle and stop buttons are always enabled.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * Bar with the current song above the navigation: progress line, cover, title and artist, and the
 * previous, play or pause, next and stop buttons. A tap elsewhere opens the full player.
 */
@Composable
fun MiniPlayer(
    song: Song,
    coverUrl: String?,
    positionMs: Long,
    durationMs: Long,
    isPlaying: Boolean,
    isReconnecting: Boolean,
    canPrevious: Boolean,
    canNext: Boolean,
    onClick: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onStop: () -> Unit,
    onToggle: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column {
            // The ratio is worked out inside a lambda that is read at draw time. A zero or
            // negative duration gives an empty line instead of a division by zero. A position past
            // the end is clamped to a full line. Example: 90 000 ms of 180 000 ms gives 0.5.
            LinearProgressIndicator(
                progress = { if (durationMs > 0L) (positionMs.toFloat() / durationMs).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = AppSpacing.small, vertical = AppSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The cover is fixed at 44 dp and clipped to the theme's small shape; coverUrl is
                // passed through unchanged, null included.
                Artwork(song, coverUrl, Modifier.size(44.dp).clip(MaterialTheme.shapes.small))
                Spacer(Modifier.width(AppSpacing.medium))
                // The text column takes the width left after the cover, the spacer and the four
                // buttons, so a long title or artist is cut to one line with an ellipsis.
                Column(Modifier.weight(1f)) {
                    Text(song.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        song.artist,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                IconButton(onClick = onPrevious, enabled = canPrevious) {
                    Icon(Icons.Default.SkipPrevious, contentDescription = stringResource(R.string.previous))
                }
                IconButton(onClick = onToggle) {
                    // While reconnecting a spinner stands in for the icon; the button still works.
                    if (isReconnecting) {
                        // The spinner is 24 dp with a 2 dp stroke so it takes the icon's place
                        // without changing the button's size, and the row does not shift when
                        // reconnecting starts or ends.
                        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                    } else {
                        // Pause shows while playing and PlayArrow otherwise; the description
                        // follows the same flag, so it names the action a tap will take.
                        Icon(
                            if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = stringResource(if (isPlaying) R.string.pause else R.string.play),
                        )
                    }
                }
                IconButton(onClick = onNext, enabled = canNext) {
                    Icon(Icons.Default.SkipNext, contentDescription = stringResource(R.string.next))
                }
                // Stop uses a close icon and calls only onStop; hiding the bar afterwards is left
                // to the caller.
                IconButton(onClick = onStop) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.queue_end_stop))
                }
            }
        }
    }
}
