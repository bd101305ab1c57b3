package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.clickable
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
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Two genres whose names differ only in letter case get the same key, and lazy grids reject
 * duplicate keys at runtime.
 */
private fun LazyGridScope.genreGridItems(
    state: AppUiState,
    onGenreClick: (Genre) -> Unit,
) {
    // Genres are keyed by their lowercased name
    items(
        state.genres,
        key = { it.name.lowercase() },
    ) { genre ->
        Text(
            text = genre.name,
            modifier = Modifier.clickable { onGenreClick(genre) },
        )
    }
}

private fun LazyListScope.detailSongsSection(
    state: AppUiState,
    songKey: (Song) -> String,
    appActions: (Song) -> Unit,
    appName: String,
    onSearchChange: (String) -> Unit,
    onSortChange: (Song) -> Unit,
    onAddGenre: (Song) -> Unit,
    onAddArtist: (Song) -> Unit,
    onFolderSelected: (Song) -> Unit,
) {
    // The count header is always the first row, and it shows zero when detailSongs is empty.
    item { trackCountFirst(state) }

    // Songs are keyed by id alone, so detailSongs must not hold the same song twice here; a
    // repeated key throws when the list is laid out.
    items(
        state.detailSongs,
        key = { it.id },
    ) { song ->
        Text(
            text = songKey(song),
            modifier = Modifier.clickable { appActions(song) },
        )
    }

    item { Spacer(Modifier.height(16.dp)) }
}

@Composable
private fun trackCountFirst(state: AppUiState) {
    Text(
        text = stringResource(R.string.track_count, state.detailSongs.size),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

private fun LazyGridScope.detailAlbumsGrid(
    state: AppUiState,
    appActions: (Album) -> Unit,
    onAlbumLongClick: (Album) -> Unit,
) {
    // Album ids must be unique within detailAlbums, since each one becomes a grid key.
    items(
        state.detailAlbums,
        key = { it.id },
    ) { album ->
        Text(
            text = album.id.toString(),
            modifier = Modifier.clickable { appActions(album) },
        )
    }
}

private fun LazyListScope.folderSection(
    folderSongs: SortedMap<String, List<Song>>,
    state: AppUiState,
    onFolderSelected: (String) -> Unit,
    songKey: (Song) -> String,
    appActions: (Song) -> Unit,
    appName: String,
    onSearchChange: (String) -> Unit,
    onSortChange: (Song) -> Unit,
    onAddGenre: (Song) -> Unit,
    onAddArtist: (Song) -> Unit,
    onClose: (Song) -> Unit,
) {
    // SortedMap entries iterate in ascending key order, so folders are listed sorted by name; the
    // copy to a List lets them go through items().
    val entries = folderSongs.entries.toList()
    // Folder keys are prefixed so they never collide with song ids
    items(
        entries,
        key = { "folder:${it.key}" },
    ) { entry ->
        Text(
            text = entry.key,
            modifier = Modifier.clickable { onFolderSelected(entry.key) },
        )
    }

    // With no songs, neither the count header nor any song row is added, so only the folder rows
    // and the trailing spacer remain.
    if (state.detailSongs.isNotEmpty()) {

        item { trackCountFolder(state) }

        items(
            state.detailSongs,
            key = { it.id },
        ) { song ->
            Text(
                text = songKey(song),
                modifier = Modifier.clickable { appActions(song) },
            )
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

private fun LazyListScope.playlistSection(
    playlistTracks: MutableState<List<PlaylistDragTrack>>,
    lazyListState: ReorderableLazyListState,
    onPlay: (PlaylistDragTrack) -> Unit,
    onDieRequested: (PlaylistDragTrack) -> Unit,
    state: AppUiState,
    songKey: (PlaylistDragTrack) -> String,
    appName: String,
    appActions: (PlaylistDragTrack) -> Unit,
    onSearchChange: (String) -> Unit,
    onSortChange: (PlaylistDragTrack) -> Unit,
    onAddGenre: (PlaylistDragTrack) -> Unit,
    onAddArtist: (PlaylistDragTrack) -> Unit,
    onFolderSelected: (PlaylistDragTrack) -> Unit,
) {
    // ReorderableItem below gets the same key as the list item; the two must stay equal or the
    // dragged row is not matched to its list entry.
    itemsIndexed(
        playlistTracks.value,
        key = { _, item -> item.key },
    ) { _, track ->
        ReorderableItem(lazyListState, key = track.key) {
            Text(
                text = songKey(track),
                modifier = Modifier.clickable { onPlay(track) },
            )
        }
    }

    item { Spacer(Modifier.height(16.dp)) }
}

private fun LazyListScope.indexedSongsSection(
    state: AppUiState,
    songKey: (Song) -> String,
    appActions: (Song) -> Unit,
    appName: String,
    onSearchChange: (String) -> Unit,
    onSortChange: (Song) -> Unit,
    target: DetailTarget,
    onAddGenre: (Song) -> Unit,
    onAddArtist: (Song) -> Unit,
    onFolderSelected: (Song) -> Unit,
    onClose: (Song) -> Unit,
) {
    // For a song with id 7 at index 2 the key is "7:2", so a song that changes position gets a new
    // key and its row state is not carried over.
    item { trackCountTarget(state) }

    // The same song may appear more than once, so the index is part of the key
    itemsIndexed(
        state.detailSongs,
        key = { index, s -> "${s.id}:${index}" },
    ) { _, song ->
        Text(
            text = songKey(song),
            modifier = Modifier.clickable { appActions(song) },
        )
    }

    item { Spacer(Modifier.height(16.dp)) }
}

@Composable
private fun trackCountTarget(state: AppUiState) {
    Text(
        text = stringResource(R.string.track_count, state.detailSongs.size),
        modifier = Modifier.padding(vertical = 12.dp),
    )
}

private fun clearFlagState(state: MutableState<Boolean>) {
    state.value = false
}

@Composable
private fun searchField(state: MutableState<String>) {
    var value = state.value
    // Keyed on state, so the same callback is reused across recompositions until a different state
    // holder is passed in.
    var onValueChange = remember(state) { { text: String -> state.value = text } }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(R.string.search)) },
        singleLine = true,
    )
}
