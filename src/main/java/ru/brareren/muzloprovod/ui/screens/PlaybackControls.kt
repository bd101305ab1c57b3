/*
 * Draws the player's transport row and a queue button from a PlaybackState snapshot passed in by
 * the caller. Neither function keeps state: each recomposition reads the state's fields to choose
 * icons, tints, labels and which buttons are enabled. Every click goes straight to a lambda from
 * the caller, so the caller decides what each action does and supplies the next state.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.playback.RepeatMode
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

// Playback control row: shuffle, previous, play or pause, next, repeat.
@Composable
internal fun PlaybackControls(
    playback: PlaybackState,
    compact: Boolean,
    onShuffle: () -> Unit,
    onPrevious: () -> Unit,
    onTogglePlayback: () -> Unit,
    onNext: () -> Unit,
    onRepeat: () -> Unit,
) {
    // SpaceBetween puts the first and last buttons at the row's edges and spreads the rest evenly,
    // so the play button only sits at the centre when both sides have the same widths.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shuffle is disabled unless the queue holds two or more items; with a single track it
        // stays greyed out. The tint shows whether shuffle is on: primary when on,
        // onSurfaceVariant when off.
        IconButton(
            modifier = Modifier.size(PlayerDimensions.touchTarget),
            onClick = onShuffle,
            enabled = playback.queue.size > 1,
        ) {
            Icon(
                imageVector = Icons.Default.Shuffle,
                contentDescription = stringResource(R.string.shuffle),
                modifier = Modifier.size(PlayerDimensions.controlIcon),
                tint = if (playback.shuffleEnabled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Whether previous is enabled comes entirely from playback.canPrevious; no custom tint is
        // set, so the disabled look is IconButton's default.
        IconButton(
            modifier = Modifier.size(PlayerDimensions.touchTarget),
            onClick = onPrevious,
            enabled = playback.canPrevious,
        ) {
            Icon(
                imageVector = Icons.Default.SkipPrevious,
                contentDescription = stringResource(R.string.previous),
                modifier = Modifier.size(PlayerDimensions.controlIcon),
            )
        }

        // requiredSize keeps the chosen diameter even when the parent's constraints are smaller,
        // and compact picks the smaller size. This button has no enabled flag, so it still calls
        // onTogglePlayback while reconnecting.
        Button(
            modifier = Modifier.requiredSize(if (compact) PlayerDimensions.playButtonCompact else PlayerDimensions.playButton),
            onClick = onTogglePlayback,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.primary,
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            contentPadding = PaddingValues(0.dp),
        ) {
            // While reconnecting, a spinner replaces the icon. It uses onPrimary so it stays
            // visible on the primary-coloured circle.
            if (playback.isReconnecting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 4.dp,
                )
            } else {
                // Pause also shows when contentFilterPlayRequested is set and isPlaying is still
                // false, so a pending play request already looks like playing. The label uses the
                // same condition, so the icon and the spoken text always match.
                Icon(
                    imageVector = if (playback.isPlaying || playback.contentFilterPlayRequested) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = stringResource(if (playback.isPlaying || playback.contentFilterPlayRequested) R.string.pause else R.string.play),
                    modifier = Modifier.size(PlayerDimensions.primaryControlIcon),
                )
            }
        }

        IconButton(
            modifier = Modifier.size(PlayerDimensions.touchTarget),
            onClick = onNext,
            enabled = playback.canNext,
        ) {
            Icon(
                imageVector = Icons.Default.SkipNext,
                contentDescription = stringResource(R.string.next),
                modifier = Modifier.size(PlayerDimensions.controlIcon),
            )
        }

        // Repeat has no enabled condition, so it can always be tapped; onRepeat chooses the next
        // mode.
        IconButton(
            modifier = Modifier.size(PlayerDimensions.touchTarget),
            onClick = onRepeat,
        ) {
            // Off and All share the Repeat icon; the grey versus primary tint and the content
            // description tell them apart, while One gets its own icon.
            Icon(
                imageVector = when (playback.repeatMode) {
                    RepeatMode.One -> Icons.Default.RepeatOne
                    RepeatMode.Off, RepeatMode.All -> Icons.Default.Repeat
                },
                contentDescription = stringResource(
                    when (playback.repeatMode) {
                        RepeatMode.Off -> R.string.repeat_off
                        RepeatMode.All -> R.string.repeat_all
                        RepeatMode.One -> R.string.repeat_one
                    },
                ),
                modifier = Modifier.size(PlayerDimensions.controlIcon),
                tint = if (playback.repeatMode == RepeatMode.Off) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.primary
                },
            )
        }
    }
}

/**
 * Text button that opens the queue and shows the item count next to a queue icon. Its height is
 * fixed to the touch target, and its width comes from the content and the caller's modifier.
 */
@Composable
internal fun QueueAction(
    count: Int,
    onQueue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TextButton(
        onClick = onQueue,
        modifier = modifier.height(PlayerDimensions.touchTarget),
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface),
    ) {
        // The description is null because the Text beside it already labels the button for
        // accessibility.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.QueueMusic,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Spacer(Modifier.width(8.dp))
        // The queue_count resource is formatted with count. The text is kept to one line and ends
        // with an ellipsis when space is short.
        Text(
            text = stringResource(R.string.queue_count, count),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
