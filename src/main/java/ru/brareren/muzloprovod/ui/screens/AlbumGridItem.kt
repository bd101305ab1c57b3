/*
 * Renders one album cell of a lazy grid: a square cover tile, the album name and an optional year
 * and track-count line, all in one click target that reports the album to onAlbum. The instance
 * holds the list and callbacks, and the grid calls invoke with an index into items for each cell
 * it composes.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * albumCoverArtUrl turns an album's coverArtId, which may be null, into the image model, which may
 * also be null.
 */
internal class AlbumGridItem(
    private val items: List<Album>,
    private val onAlbum: (Album) -> Unit,
    private val albumCoverArtUrl: (String?) -> String?,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must be inside items, or the lookup throws.
        val album = items[index]
        // A blank name falls back to the unknown-album string, and that value is used for both the
        // title and the cover's content description.
        val name = album.name.ifBlank { stringResource(R.string.unknown_album) }
        // Year and track count, skipping non-positive values
        val subtitle =
            listOfNotNull(
                album.year?.takeIf { it > 0 }?.toString(),
                album.songCount?.takeIf { it > 0 }?.let { n ->
                    stringResource(
                        russianTrackCountResource(n),
                        n,
                    )
                },
            ).joinToString(" · ")
        // The whole column, cover and text together, is one click target that passes this album to
        // onAlbum.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable { onAlbum(album) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // fillMaxWidth followed by aspectRatio(1f) makes a square as wide as the cell. clip
            // comes before background, so the fill and the cover both take the rounded medium
            // shape.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(MaterialTheme.shapes.medium)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // Drawn first, the icon sits under the cover and stays visible wherever AsyncImage
                // paints nothing.
                Icon(
                    Icons.Default.Album,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // With fillMaxSize and Crop, a loaded cover fills the whole square and hides the
                // icon.
                AsyncImage(
                    model = albumCoverArtUrl(album.coverArtId),
                    contentDescription = stringResource(R.string.cover_art, name),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            Text(
                name,
                modifier = Modifier.padding(top = AppSpacing.small),
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // With year 2004 and 12 songs, the subtitle is "2004 · " plus the track-count text for
            // 12. With year 0 and songCount null, both parts drop out, the subtitle is empty and
            // this line is skipped.
            if (subtitle.isNotEmpty()) {
                Text(
                    subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
