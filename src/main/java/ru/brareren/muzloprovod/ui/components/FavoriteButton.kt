/*
 * Puts the animated heart inside an icon button. The song's id and starred flag drive the icon,
 * and its description names what a tap will do: remove when the song is starred, add when it is
 * not.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song

/** Heart button that adds the song to favourites or removes it. */
@Composable
fun FavoriteButton(
    song: Song,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        AnimatedFavoriteIcon(
            songId = song.id,
            starred = song.starred,
            description = stringResource(if (song.starred) R.string.remove_favorite else R.string.add_favorite),
        )
    }
}
