/*
 * Builds the album header, choosing between a centred column and a start-aligned row from the
 * measured width and the user's font scale. Both layouts hold the same pair: a square artwork tile
 * followed by AlbumInfo, separated by one AppSpacing.large gap. The tile always draws a
 * placeholder album icon on a rounded surface-variant background and, when a cover URL exists,
 * layers the loaded image over it. The header only passes onArtist on to AlbumInfo and keeps no
 * state of its own.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.ui.theme.AppSpacing

// Lays out the artwork above the album information on narrow screens or large font scales,
// and beside it otherwise.
@Composable
internal fun AlbumHeader(
    name: String,
    artist: Artist?,
    artistName: String?,
    coverUrl: String?,
    trackCount: Int,
    durationSeconds: Long?,
    onArtist: (Artist) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // Artwork takes 40% of the available width, bounded to 120–180dp. For example, 360dp gives
        // 144dp, 250dp gives 100dp and is raised to 120dp, and 500dp gives 200dp and is lowered to
        // 180dp.
        val artworkSize = (maxWidth * 0.4f).coerceIn(120.dp, 180.dp)
        // Either condition alone forces stacking. A font scale of exactly 1.5 stacks, while 400dp
        // at scale 1.3 stays side by side.
        val stacked = maxWidth < 340.dp || LocalDensity.current.fontScale >= 1.5f
        if (stacked) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AlbumArtwork(
                    coverUrl = coverUrl,
                    albumName = name,
                    modifier = Modifier.size(artworkSize),
                )
                // The same spacing token is used vertically here and horizontally in the row, so
                // the gap matches in both layouts.
                Spacer(Modifier.height(AppSpacing.large))
                AlbumInfo(
                    name = name,
                    artist = artist,
                    artistName = artistName,
                    trackCount = trackCount,
                    durationSeconds = durationSeconds,
                    onArtist = onArtist,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AlbumArtwork(
                    coverUrl = coverUrl,
                    albumName = name,
                    modifier = Modifier.size(artworkSize),
                )
                Spacer(Modifier.width(AppSpacing.large))
                // weight(1f) gives the text whatever width remains after the artwork and spacer,
                // so long titles wrap instead of pushing the artwork off screen. This modifier is
                // only available inside the Row scope.
                AlbumInfo(
                    name = name,
                    artist = artist,
                    artistName = artistName,
                    trackCount = trackCount,
                    durationSeconds = durationSeconds,
                    onArtist = onArtist,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun AlbumArtwork(
    coverUrl: String?,
    albumName: String,
    modifier: Modifier = Modifier,
) {
    // aspectRatio(1f) keeps the tile square on top of the caller's modifier. clip comes before
    // background so the fill follows the rounded shape.
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(MaterialTheme.shapes.large)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is decorative, so it has no content description. The cover image supplies the
        // accessible label instead.
        Icon(
            imageVector = Icons.Default.Album,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Оверлей-слот: если обложка не загрузилась, под ним остаётся иконка.
        if (coverUrl != null) {
            // Because it is declared after the icon, the image draws on top. Crop fills the whole
            // square without letterboxing.
            AsyncImage(
                model = coverUrl,
                contentDescription = stringResource(R.string.cover_art, albumName),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
