/*
 * Draws two parts of the player screen: a seek bar with elapsed and total time labels read from a
 * PlaybackState, and a row with the song's title, artist, a lyrics slot supplied by the caller,
 * and a favorite button. Neither function holds state of its own. Every value comes from the
 * parameters, and taps and seeks go straight to the caller's callbacks.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.components.AnimatedFavoriteIcon
import ru.brareren.muzloprovod.ui.components.FlatSeekBar
import ru.brareren.muzloprovod.ui.components.formatDuration
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

@Composable
internal fun PlayerProgress(
    state: PlaybackState,
    onSeek: (Long) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The seek bar gets both values in milliseconds, so the labels below show the same state
        // it does.
        FlatSeekBar(state.positionMs, state.durationMs, onSeek)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Integer division turns milliseconds into whole seconds before formatting, dropping
            // any remainder: 65_999 ms becomes 65 seconds.
            Text(formatDuration((state.positionMs / 1000L).toInt()), color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(formatDuration((state.durationMs / 1000L).toInt()), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
internal fun TrackInformation(
    song: Song,
    onLike: () -> Unit,
    compact: Boolean,
    lyricsAction: @Composable () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text column only the width left after the lyrics slot and like
        // button, so those controls keep their size. Long titles and artists are cut with an
        // ellipsis after two lines.
        Column(Modifier.weight(1f)) {
            Text(
                song.title,
                style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                song.artist,
                style = if (compact) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The lyrics slot sits between the text and the like button, in whatever form the caller
        // supplies.
        lyricsAction()
        // The button's touch area is set by PlayerDimensions.touchTarget, while the icon inside is
        // drawn at 32 dp.
        IconButton(onClick = onLike, modifier = Modifier.size(PlayerDimensions.touchTarget)) {
            AnimatedFavoriteIcon(
                starred = song.starred,
                description = stringResource(R.string.favorite),
                modifier = Modifier.size(32.dp),
                tint = MaterialTheme.colorScheme.primary,
                outlineTint = MaterialTheme.colorScheme.onSurfaceVariant,
                songId = song.id,
            )
        }
    }
}
