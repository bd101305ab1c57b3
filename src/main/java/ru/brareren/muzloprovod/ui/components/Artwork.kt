package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song

/**
 * Cover of a song over a placeholder icon; the icon stays visible while the cover loads or when it
 * fails.
 */
@Composable
fun Artwork(
    song: Song,
    coverArtUrl: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        // The placeholder is decorative, so it has no content description.
        Icon(
            Icons.Default.Album,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.4f),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Without a URL only the placeholder shows. The image is drawn above the icon, so a loaded
        // cover hides it.
        if (coverArtUrl != null) {
            AsyncImage(
                model = coverArtUrl,
                contentDescription = stringResource(R.string.cover_art, song.album),
                modifier = Modifier.fillMaxSize(),
                contentScale = contentScale,
            )
        }
    }
}
