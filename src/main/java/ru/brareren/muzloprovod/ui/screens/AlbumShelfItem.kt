/*
 * Draws one album tile inside a lazy list. Content looks up the album by index in items and
 * renders a fixed-width clickable column with square cover art, then the album's name and artist.
 * The cover id is passed through coverArt to get the image model, so the caller decides how an id,
 * possibly null, becomes something the image loader can fetch. A click anywhere in the column
 * hands the album to onAlbum.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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

internal class AlbumShelfItem(
    private val items: List<Album>,
    private val onAlbum: (Album) -> Unit,
    private val coverArt: (String?) -> Any?,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // Direct lookup: an index outside items throws IndexOutOfBoundsException, so the list's
        // item count must not exceed items.size.
        val album = items[index]
        // The 146 dp width fixes the tile size, and the cover's aspectRatio(1f) then makes the
        // cover 146 by 146 dp.
        Column(
            modifier = Modifier
                .width(146.dp)
                .clickable { onAlbum(album) },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Placeholder icon stays underneath the cover until the image loads
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(MaterialTheme.shapes.medium)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                // Declared before the AsyncImage, so the image is drawn on top and hides the icon
                // once it has content.
                Icon(
                    imageVector = Icons.Default.Album,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Crop fills the square box, trimming the edges of non-square covers instead of
                // leaving empty bands.
                AsyncImage(
                    model = coverArt(album.coverArtId),
                    contentDescription = stringResource(R.string.cover_art, album.name),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // Long names wrap to at most two lines and then end in an ellipsis.
            Text(
                text = album.name,
                modifier = Modifier.padding(top = 9.dp),
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The artist is kept to one line, in the smaller muted style.
            Text(
                text = album.artist,
                modifier = Modifier,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
