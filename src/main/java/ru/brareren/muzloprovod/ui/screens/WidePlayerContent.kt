/*
 * Lays out the player screen side by side for wide windows: artwork on the left, track details and
 * controls in a middle column, and a narrow volume column on the right. The artwork size comes
 * from the space measured by BoxWithConstraints, and the middle column takes whatever width is
 * left. Every user action is handed straight to the callbacks the caller supplies. PlayerArtwork
 * clips the artwork to the theme's extra-large shape.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.components.Artwork
import ru.brareren.muzloprovod.ui.components.VerticalVolumeBar
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

/**
 * The clip is chained after the caller's modifier, so any size the caller sets bounds the clipped
 * shape, and Fit keeps the whole image visible inside it.
 */
@Composable
internal fun PlayerArtwork(song: Song, coverArtUrl: String?, modifier: Modifier) {
    Artwork(song, coverArtUrl, modifier.clip(MaterialTheme.shapes.extraLarge), ContentScale.Fit)
}

@Composable
internal fun WidePlayerContent(
    song: Song, state: PlaybackState, coverArtUrl: String?, modifier: Modifier, compact: Boolean,
    onTogglePlayback: () -> Unit, onLike: () -> Unit, onQueue: () -> Unit, onShuffle: () -> Unit,
    onRepeat: () -> Unit, onPrevious: () -> Unit, onNext: () -> Unit, onSeek: (Long) -> Unit,
    onVolume: (Float) -> Unit, lyricsAction: @Composable () -> Unit
) {
    // Sizing example: with maxHeight 400 dp, maxWidth 800 dp and large spacing of 16 dp, the
    // candidates are 368 dp and 344 dp, so the artwork is 344 dp unless the minimum is larger. The
    // height subtracted equals the row's top and bottom padding.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Artwork fits the available height but never exceeds 43% of the width nor drops below the minimum
        val artworkSize = minOf(maxHeight - AppSpacing.large * 2f, maxWidth * 0.43f).coerceAtLeast(PlayerDimensions.artworkMin)
        Row(
            modifier = Modifier.fillMaxSize().padding(vertical = AppSpacing.large),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.section),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The computed size comes first, and the caller's modifier is chained after it before
            // PlayerArtwork adds the clip.
            PlayerArtwork(song, coverArtUrl, Modifier.size(artworkSize).then(modifier))
            // Weight 1f gives this column the width left after the artwork, the row spacing and
            // the fixed-width volume column, and SpaceEvenly spreads its four entries over the
            // full height.
            Column(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.SpaceEvenly,
                horizontalAlignment = Alignment.Start
            ) {
                TrackInformation(song, onLike, compact, lyricsAction)
                PlayerProgress(state, onSeek)
                PlaybackControls(state, compact, onShuffle, onPrevious, onTogglePlayback, onNext, onRepeat)
                // The queue count is read from the current playback state, and this entry alone is
                // centred while the column aligns the others to the start.
                QueueAction(state.queue.size, onQueue, Modifier.align(Alignment.CenterHorizontally))
            }
            // This column is one touch target wide, and the bar's weight makes it fill the height
            // left below the icon and spacer.
            Column(
                modifier = Modifier
                    .width(PlayerDimensions.touchTarget)
                    .fillMaxHeight()
                    .padding(vertical = AppSpacing.section),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(Icons.AutoMirrored.Default.VolumeUp, stringResource(R.string.volume), Modifier.size(28.dp))
                Spacer(Modifier.height(AppSpacing.medium))
                VerticalVolumeBar(state.volume, onVolume, Modifier.weight(1f))
            }
        }
    }
}
