package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.LyricsStatus
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions
import ru.brareren.muzloprovod.ui.theme.MuzloprovodTheme

@Composable
private fun QueueAction(
    state: PlaybackState,
    onToggleQueue: () -> Unit
) {
    val queueSize = state.queue.size
    // A single-song or empty queue draws nothing; the button appears only when there are at least
    // two songs.
    if (queueSize > 1) {
        // minHeight keeps the button at least touchTarget tall while letting it grow with the
        // text.
        TextButton(
            onClick = onToggleQueue,
            modifier = Modifier.sizeIn(minHeight = PlayerDimensions.touchTarget),
            colors = ButtonDefaults.textButtonColors(
                contentColor = MaterialTheme.colorScheme.primary
            )
        ) {
            // The icon has no description because the count text beside it labels the button.
            Icon(
                Icons.AutoMirrored.Filled.QueueMusic,
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(AppSpacing.small))
            Text(stringResource(R.string.queue_count, queueSize))
        }
    }
}

@Composable
private fun LyricsAction(
    status: LyricsStatus,
    onOpen: () -> Unit
) {
    // Any status other than Available draws nothing, so the previews, which pass Missing, never
    // show this button.
    if (status != LyricsStatus.Available) return
    IconButton(
        onClick = onOpen,
        modifier = Modifier.size(PlayerDimensions.touchTarget)
    ) {
        Icon(
            Icons.Filled.Lyrics,
            stringResource(R.string.open_lyrics)
        )
    }
}

@Preview
@Composable
private fun PlayerScreenPreview() {
    PlayerPreview(song = PreviewSong, darkTheme = true)
}

@Preview
@Composable
private fun PlayerScreenLongTextPreview() {
    // Long title and artist with explicit set, in the light theme, show how overflowing text lays
    // out.
    PlayerPreview(
        song = PreviewSong.copy(
            title = "Очень длинное название текущего музыкального произведения",
            artist = "Исполнитель с очень длинным названием коллектива",
            explicit = true
        ),
        darkTheme = false
    )
}

@Composable
private fun PlayerPreview(
    song: Song,
    darkTheme: Boolean
) {
    // Twelve copies differ only by id ("preview-0" to "preview-11"), so currentIndex 5 falls
    // inside the queue.
    val previewQueue = (0 until 12).map { index ->
        song.copy(id = "preview-$index")
    }
    MuzloprovodTheme(darkTheme = darkTheme) {
        // 134_000 of 159_000 ms is 2:14 of 2:39, roughly 84% through the track.
        PlayerScreen(
            isPlaying = false,
            isMuted = false,
            currentSong = song,
            statusText = "Азаза",
            isReady = false,
            lyricsStatus = LyricsStatus.Missing,
            playback = PlaybackState(
                queue = previewQueue,
                currentIndex = 5,
                hasQueue = true,
                positionMs = 134_000,
                durationMs = 159_000
            ),
            preview = null,

            onPrevious = {},
            onPlayPause = {},
            onNext = {},
            onToggleRadio = {},
            onToggleMute = {},
            onSkipSilence = {},
            onToggleLoop = {},
            onAddNext = {},
            onSeek = {},
            onVolumeChange = {},
            onShowDetailTarget = {},
            onOpenLyrics = {},
            onClearQueue = {}
        )
    }
}
