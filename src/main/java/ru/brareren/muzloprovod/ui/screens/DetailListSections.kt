/*
 * Builds the sections of a detail screen as extension functions on lazy list and lazy grid scopes:
 * grids of genres and albums, and lists of songs for an artist, a folder, an editable playlist and
 * a general target. The song sections read their rows from AppUiState.detailSongs, apart from the
 * playlist, which reads a MutableState of PlaylistDragTrack that it shares with
 * ReorderPlaylistAction. Plain song rows go through DetailSongRow, which wraps TrackRow with
 * SongActionsRow in its trailing slot. Every list section ends with a 16 dp spacer, and the
 * artist, folder and target lists put a track count header above their songs.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.SortedMap
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.components.TrackRow
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Genres are keyed by their exact name, so two whose names differ only in letter case both show;
 * lazy grids reject duplicate keys at runtime.
 */
internal fun LazyGridScope.genreGrid(
    state: AppUiState,
    onGenre: (Genre) -> Unit,
) {
    // Genres are keyed by their name
    items(
        state.genres.size,
        key = { state.genres[it].name },
    ) { index ->
        GenreGridItem(state.genres, onGenre)(this, index)
    }
}

/**
 * Rows are keyed by song id alone, so detailSongs must not hold the same song twice here: lazy
 * lists reject duplicate keys at runtime. songList avoids this by adding the index to its keys.
 */
internal fun LazyListScope.artistSongsList(
    state: AppUiState,
    coverArtUrl: (Song) -> String,
    onSong: (Song) -> Unit,
    activeSongId: String?,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
) {
    // The header is its own item, so it scrolls away with the list and takes one slot ahead of the
    // songs.
    item { trackCountFirst(state) }

    items(
        state.detailSongs,
        key = { it.id },
    ) { song ->
        DetailSongRow(song, coverArtUrl, onSong, activeSongId, state, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onStartRadio)
    }

    // Trailing space so the last row is not flush with the bottom edge.
    item { Spacer(Modifier.height(16.dp)) }
}

/**
 * Shows the number of detailSongs through the track_count string resource, for example 12 songs
 * fill the placeholder with 12.
 */
@Composable
private fun trackCountFirst(state: AppUiState) {
    Text(
        text = stringResource(R.string.track_count, state.detailSongs.size),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

internal fun LazyGridScope.albumGrid(
    state: AppUiState,
    onAlbum: (Album) -> Unit,
    albumCoverArtUrl: (String) -> String,
) {
    // Keys are album ids, which must be unique within detailAlbums. The cover lambda turns a null
    // id into a null URL and passes any other id through albumCoverArtUrl.
    items(
        state.detailAlbums.size,
        key = { state.detailAlbums[it].id },
    ) { index ->
        AlbumGridItem(state.detailAlbums, onAlbum) { id -> id?.let(albumCoverArtUrl) }(this, index)
    }
}

/**
 * Folder cards come first, in the SortedMap's key order, followed by the songs of the current
 * folder, if it has any.
 */
internal fun LazyListScope.folderList(
    folderSongs: SortedMap<String, MutableList<Song>>,
    state: AppUiState,
    onFolder: (String) -> Unit,
    coverArtUrl: (Song) -> String,
    onSong: (Song) -> Unit,
    activeSongId: String?,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
) {
    // A snapshot list of the entries lets the key lambda and FolderCardItem look up an entry by
    // index, which the map itself cannot do.
    val entries = folderSongs.entries.toList()
    // Folder keys are prefixed so they never collide with song ids
    items(
        entries.size,
        key = { "folder:${entries[it].key}" },
    ) { index ->
        FolderCardItem(entries, onFolder)(this, index)
    }

    // When the folder has no songs of its own, both the count header and the rows are left out, so
    // only the cards and the spacer are shown.
    if (state.detailSongs.isNotEmpty()) {

        item { trackCountFolder(state) }

        items(
            state.detailSongs,
            key = { it.id },
        ) { song ->
            DetailSongRow(song, coverArtUrl, onSong, activeSongId, state, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onStartRadio)
        }
    }

    item { Spacer(Modifier.height(16.dp)) }
}

@Composable
private fun trackCountFolder(state: AppUiState) {
    Text(
        text = stringResource(R.string.track_count, state.detailSongs.size),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

/**
 * One song of a plain detail list: the row with its favourite button and track menu. The click
 * lambda is remembered per song, so the row keeps the same onClick across recompositions.
 */
@Composable
private fun DetailSongRow(
    song: Song,
    coverArtUrl: (Song) -> String,
    onSong: (Song) -> Unit,
    activeSongId: String?,
    state: AppUiState,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
    onRemoveFromPlaylist: ((Song) -> Unit)? = null,
) {
    // The cover URL is worked out again on every recomposition. isPaused is always false here, and
    // no leading slot is passed. onRemoveFromPlaylist stays null unless the caller supplies one.
    TrackRow(
        song = song,
        coverUrl = coverArtUrl(song),
        onClick = remember(onSong, song) { SongClickAction(onSong, song) },
        isActive = song.id == activeSongId,
        isPaused = false,
        trailing = {
            SongActionsRow(
                song = song,
                state = state,
                onFavorite = onFavorite,
                onAddToPlaylist = onAddToPlaylist,
                onPlayNext = onPlayNext,
                onAddToQueue = onAddToQueue,
                onStartRadio = onStartRadio,
                onRemoveFromPlaylist = onRemoveFromPlaylist,
            )
        },
    )
}

/**
 * Keys come from each PlaylistDragTrack rather than from song ids, so the same song can appear
 * twice as long as the track keys differ. This section has no track count header.
 */
internal fun LazyListScope.playlistList(
    playlistTracks: MutableState<List<PlaylistDragTrack>>,
    reorderableState: ReorderableLazyListState,
    coverArtUrl: (Song) -> String,
    onSong: (Song) -> Unit,
    state: AppUiState,
    onReorderPlaylist: (List<Song>) -> Unit,
    activeSongId: String?,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onRemovePlaylistTrack: (Int) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
) {
    // playlistTracks.value is read when the list content is built, so writing a new order into it
    // rebuilds the rows in that order.
    itemsIndexed(
        playlistTracks.value,
        key = { _, item -> item.key },
    ) { index, track ->
        val song = track.song
        // The entry key is passed to ReorderableItem, so the drag state follows the item by its
        // key rather than by its position. When a drag stops, the new order is sent as songs if
        // it differs from the loaded one; the removal passes the index of this item.
        ReorderableItem(reorderableState, key = track.key) {
            // Unlike DetailSongRow, onClick here is a new lambda on every recomposition rather
            // than a remembered one.
            TrackRow(
                song = song,
                coverUrl = coverArtUrl(song),
                onClick = { onSong(song) },
                isActive = song.id == activeSongId,
                leading = {
                    DragHandle(
                        modifier = Modifier.draggableHandle(
                            onDragStopped = ReorderPlaylistAction(state, onReorderPlaylist, playlistTracks),
                        ),
                        songTitle = song.title,
                    )
                },
                trailing = {
                    SongActionsRow(
                        song = song,
                        state = state,
                        onFavorite = onFavorite,
                        onAddToPlaylist = onAddToPlaylist,
                        onPlayNext = onPlayNext,
                        onAddToQueue = onAddToQueue,
                        onStartRadio = onStartRadio,
                        onRemoveFromPlaylist = { _: Song -> onRemovePlaylistTrack(index) },
                    )
                },
            )
        }
    }

    // The spacer comes after all reorderable items and is not part of the drag state.
    item { Spacer(Modifier.height(16.dp)) }
}

internal fun LazyListScope.songList(
    state: AppUiState,
    coverArtUrl: (Song) -> String,
    onSong: (Song) -> Unit,
    activeSongId: String?,
    onFavorite: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    target: DetailTarget,
    onRemovePlaylistTrack: (Int) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onStartRadio: ((Song) -> Unit)?,
) {
    // The header counts every entry in detailSongs, repeats included.
    item { trackCountTarget(state) }

    // The same song may appear more than once, so the index is part of the key
    itemsIndexed(
        state.detailSongs,
        key = { index, s -> "${s.id}:${index}" },
    ) { index, song ->
        // Removal is offered only when target is a DetailTarget.Playlist; for any other target
        // null is passed. The callback removes by this item's index, not by song identity.
        DetailSongRow(
            song, coverArtUrl, onSong, activeSongId, state, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onStartRadio,
            onRemoveFromPlaylist = if (target is DetailTarget.Playlist) {
                { _: Song -> onRemovePlaylistTrack(index) }
            } else null,
        )
    }

    // This spacer is added whatever the target is.
    item { Spacer(Modifier.height(16.dp)) }
}

@Composable
private fun trackCountTarget(state: AppUiState) {
    Text(
        text = stringResource(R.string.track_count, state.detailSongs.size),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

/**
 * Writes false into the given flag, so any composable that reads it recomposes.
 */
private fun clearFlagState(state: MutableState<Boolean>) {
    state.value = false
}

/**
 * An outlined search box driven entirely by the state passed in: the text shown is always
 * state.value.
 */
@Composable
private fun searchField(state: MutableState<String>) {
    var value = state.value
    // The change handler is remembered per MutableState, so a new lambda is made only when a
    // different state object is passed. Each keystroke writes into state, and the recomposition
    // that follows shows the new text.
    var onValueChange = remember(state) { { text: String -> state.value = text } }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(R.string.search_music)) },
        singleLine = true,
    )
}
