/*
 * Builds the library screen as a header, a tab row and the body of the selected tab, all read from
 * AppUiState, with actions passed out through callbacks. The selected tab has two owners. Indices
 * that map onto LibraryTab entries are reported through onSelectTab and read back from
 * state.libraryTab, while higher indices are kept in a saved local variable. The folders tab is
 * added only for a local server, and its list is derived here from the songs' folder paths. Every
 * tab falls back to EmptyText when it has nothing to show.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.LibraryTab
import ru.brareren.muzloprovod.ui.LocalTrackSharing
import ru.brareren.muzloprovod.ui.components.TrackActions
import ru.brareren.muzloprovod.ui.components.TrackRow
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * The library in tabs: tracks, albums (loaded when the tab first shows), artists, playlists,
 * genres and, for a local source, the chosen folder's subfolders. Albums, artists, playlists,
 * genres and folders open their detail; albums, playlists and genres also play at once.
 */
@Composable
fun LibraryScreen(
    state: AppUiState,
    title: String,
    onAlbum: (Album) -> Unit,
    onPlaySong: (Song) -> Unit,
    onPlaylist: (Playlist) -> Unit,
    onGenre: (Genre) -> Unit,
    onLoadMoreAlbums: () -> Unit,
    onShuffleAlbum: (Album) -> Unit,
    onShufflePlaylist: (Playlist) -> Unit,
    onPlayGenre: (Genre) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onShare: ((Song) -> Unit)?,
    onAddToPlaylist: (Song) -> Unit,
    onSelectTab: (LibraryTab) -> Unit,
    onArtist: (Artist) -> Unit,
    onFolder: (String) -> Unit,
) {
    // Tracks, albums and artists follow state.libraryTab; playlists, genres and folders are this
    // screen's own. The fixed key brings the tab back after a detail screen, because the screen
    // transition gives this place another composite key each time it is composed anew.
    var ownTab by rememberSaveable(key = "libraryOwnTab") { mutableStateOf<Int?>(null) }
    // ownTab wins when set; otherwise the tab comes from the shared state. Example: ownTab null
    // and a libraryTab of ordinal 1 select index 1, the albums tab.
    val tab = ownTab ?: state.libraryTab.ordinal
    // The label order must match the indices of the when below: 0 tracks, 1 albums, 2 artists, 3
    // playlists, 4 genres, 5 folders. The folders label is added only when the selected server is
    // local, so index 5 exists only then.
    val tabs = listOf(R.string.tracks, R.string.albums, R.string.artists, R.string.playlists, R.string.genres) +
        listOfNotNull(R.string.folders.takeIf { state.selectedServer?.type == SourceType.Local })
    CompositionLocalProvider(LocalTrackSharing provides onShare) {
        Column(Modifier.fillMaxSize().padding(horizontal = AppSpacing.page)) {
            AdaptiveScreenHeader(title)
            ScrollableTabRow(selectedTabIndex = tab, edgePadding = 0.dp) {
                // A tap on an index below the number of LibraryTab entries clears ownTab and
                // reports LibraryTab.entries[index], so those entries must be declared in the same
                // order as the first labels. A tap on a higher index is stored in ownTab and
                // reports nothing. If there were three entries, tapping 4 would set ownTab to 4,
                // and tapping 1 would clear it and report entry 1.
                tabs.forEachIndexed { index, label ->
                    Tab(selected = tab == index, onClick = {
                        ownTab = index.takeIf { it >= LibraryTab.entries.size }
                        if (ownTab == null) onSelectTab(LibraryTab.entries[index])
                    }, text = { Text(stringResource(label), maxLines = 1) })
                }
            }
            // The library error sits above the body of whichever tab is selected.
            state.libraryError?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = AppSpacing.small)) }
            // The loading card appears only while neither tracks nor albums are loaded. It sits
            // above the tab body rather than replacing it.
            if (state.libraryLoading && state.songs.isEmpty() && state.browseAlbums.isEmpty()) {
                LoadingCard()
            }
            when (tab) {
                // During a load with no tracks yet, the empty message is held back and an empty
                // list is composed instead.
                0 -> if (state.songs.isEmpty() && !state.libraryLoading) {
                    EmptyText(R.string.library_empty)
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Track ids key the rows and must be unique. A tap hands only that song to
                        // onPlaySong.
                        items(state.songs, key = { it.id }) { song ->
                            TrackRow(
                                song = song,
                                coverUrl = null,
                                onClick = { onPlaySong(song) },
                                trailing = {
                                    TrackActions(
                                        onPlayNext = { onPlayNext(song) },
                                        onAddToQueue = { onAddToQueue(song) },
                                        onAddToPlaylist = { onAddToPlaylist(song) },
                                        onStartRadio = null,
                                        song = song,
                                    )
                                },
                            )
                        }
                    }
                }
                1 -> if (state.browseAlbums.isEmpty() && !state.libraryLoading) {
                    // LaunchedEffect(Unit) starts when this branch enters composition, so an empty
                    // albums tab asks for albums as soon as it shows. It is cancelled when the
                    // branch leaves composition.
                    LaunchedEffect(Unit) { onLoadMoreAlbums() }
                    EmptyText(R.string.albums_not_found)
                } else {
                    val albums = state.browseAlbums
                    // Adaptive columns fit as many columns of at least 148 dp as the width allows.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(148.dp),
                        contentPadding = PaddingValues(vertical = AppSpacing.medium),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.large),
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                    ) {
                        items(albums.size, key = { albums[it].id }) { index ->
                            Box {
                                // The tile is drawn by calling what AlbumGridItem returns with
                                // this grid item scope and the index. The Box lets the shuffle
                                // button sit over the tile's top-end corner.
                                AlbumGridItem(albums, onAlbum) { null }(this@items, index)
                                FilledTonalIconButton(
                                    onClick = { onShuffleAlbum(albums[index]) },
                                    modifier = Modifier.align(Alignment.TopEnd).padding(AppSpacing.xSmall),
                                ) { Icon(Icons.Default.Shuffle, contentDescription = stringResource(R.string.shuffle)) }
                            }
                        }
                    }
                }
                2 -> if (state.browseArtists.isEmpty() && !state.searchLoading) {
                    EmptyText(R.string.artists_not_found)
                } else {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = AppSpacing.medium)) {
                        // Artist ids key the cards, and a tap opens that artist's detail.
                        items(state.browseArtists, key = { it.id }) { artist ->
                            Card(onClick = { onArtist(artist) }, modifier = Modifier.fillMaxWidth().padding(vertical = AppSpacing.xSmall)) {
                                ListItem(headlineContent = { Text(artist.name) })
                            }
                        }
                    }
                }
                // The playlists tab has its own loading, error and empty states, separate from the
                // library flags used by the other tabs.
                3 -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = AppSpacing.medium),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
                ) {
                    state.playlistsError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
                    if (state.playlistsLoading && state.playlists.isEmpty()) item { LoadingCard() }
                    // The empty message needs an empty list, no load running and no error, so it
                    // never appears with the loading card or an error line.
                    if (state.playlists.isEmpty() && !state.playlistsLoading && state.playlistsError == null) {
                        item { EmptyText(R.string.playlists_empty) }
                    }
                    // A tap on the card opens the playlist, while the trailing button shuffles it
                    // without opening it.
                    items(state.playlists, key = { it.id }) { playlist ->
                        Card(onClick = { onPlaylist(playlist) }, modifier = Modifier.fillMaxWidth()) {
                            ListItem(
                                headlineContent = { Text(playlist.name) },
                                supportingContent = { Text(stringResource(R.string.track_count, playlist.songCount)) },
                                trailingContent = {
                                    IconButton(onClick = { onShufflePlaylist(playlist) }) {
                                        Icon(Icons.Default.Shuffle, contentDescription = stringResource(R.string.shuffle))
                                    }
                                },
                            )
                        }
                    }
                }
                5 -> {
                    // The top folder is the chosen folder's name, the first part of every local path.
                    val top = state.songs.firstNotNullOfOrNull { it.folderPath }?.substringBefore('/')
                    // Example: a first folderPath of "Music/Rock/Live" gives top "Music", and a
                    // path with no '/' is taken whole. With no folderPath on any song, top is null
                    // and the list is empty. The map from childFolders is re-sorted by keys
                    // lowercased in Locale.ROOT, so "b", "A", "c" come out as A, b, c.
                    val folders = top?.let { childFolders(state.songs, it) }.orEmpty()
                        .toSortedMap(compareBy<String> { it.lowercase(Locale.ROOT) }).entries.toList()
                    // Each row's key is built from its folder, which is unique because it was a
                    // map key.
                    if (folders.isEmpty()) EmptyText(R.string.folders_empty) else LazyColumn(Modifier.fillMaxSize()) {
                        items(folders.size, key = { "folder:${folders[it].key}" }) { index ->
                            FolderCardItem(folders, onFolder)(this, index)
                        }
                    }
                }
                else -> if (state.genres.isEmpty()) {
                    // Genres come straight from state.genres; this tab starts no load of its own.
                    EmptyText(R.string.genres_not_found)
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(160.dp),
                        contentPadding = PaddingValues(vertical = AppSpacing.medium),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                    ) {
                        // Genre names key the cells and must be unique. Each cell is drawn by the
                        // value from GenreGridItem for its index.
                        items(state.genres.size, key = { state.genres[it].name }) { index ->
                            Box {
                                GenreGridItem(state.genres, onGenre)(this@items, index)
                                // The play button overlays the cell's bottom-end corner and plays
                                // the genre without opening it.
                                IconButton(
                                    onClick = { onPlayGenre(state.genres[index]) },
                                    modifier = Modifier.align(Alignment.BottomEnd),
                                ) { Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.play)) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a string resource as one muted line with vertical padding. Every empty state of the
 * library tabs goes through it.
 */
@Composable
private fun EmptyText(text: Int) {
    Text(
        stringResource(text),
        modifier = Modifier.padding(vertical = AppSpacing.large),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
