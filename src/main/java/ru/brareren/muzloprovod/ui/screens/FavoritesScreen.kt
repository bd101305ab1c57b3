/*
 * Builds the favourites list from AppUiState: a header with a play-all button, a search field, a
 * chip row of playlists and albums, status lines, and one reorderable row per matching track. The
 * search query survives recreation. The filtered list seeds a local ordered copy that drag moves
 * rewrite, and only when a drag stops is the new id order sent to onReorder. onShare is provided
 * below as LocalTrackSharing, so any TrackActions menu underneath offers sharing only when it is
 * non-null. All other actions go straight to the caller's callbacks, and the screen changes no
 * data itself.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.LocalTrackSharing
import ru.brareren.muzloprovod.ui.components.TrackRow
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * The favourite tracks with a search over them, the albums they come from and the playlists;
 * a track can be played, unliked, dragged by its handle to a new place among those shown, or sent
 * to the queue or a playlist.
 */
@Composable
fun FavoritesScreen(
    state: AppUiState,
    title: String,
    onAlbum: (Album) -> Unit,
    onPlaySong: (Song) -> Unit,
    onPlaylist: (Playlist) -> Unit,
    onPlayFavorites: () -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onShare: ((Song) -> Unit)?,
    onToggleFavorite: (Song) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onReorder: (List<String>) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Matched by title, artist or album, ignoring case.
    val songs = state.favorites.filter { song ->
        query.isBlank() || listOf(song.title, song.artist, song.album).any { it.contains(query.trim(), ignoreCase = true) }
    }
    // The albums of the favourite tracks, once each, in the order of the tracks.
    val albums = state.favorites
        .filter { it.albumId != null }
        .groupBy { it.albumId!! }
        .map { (id, tracks) -> Album(id, tracks.first().album, tracks.first().artist, tracks.first().coverArtId, tracks.size, null) }
    // The shown tracks in their dragged order, rebuilt when the list changes; the ids are sent when
    // a drag stops.
    val ordered = remember(songs) { mutableStateOf(songs) }
    val listState = rememberLazyListState()
    // The move callback matches keys against song ids rather than using positions. The lazy list
    // also holds the header, search, chip and status items, so list indexes do not match indexes
    // in ordered. Example: moving c onto a in [a, b, c] gives [c, a, b]. A key with no match
    // leaves the list unchanged.
    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
        val tracks = ordered.value
        val fromIndex = tracks.indexOfFirst { it.id == from.key }
        val toIndex = tracks.indexOfFirst { it.id == to.key }
        // removeAt runs first, then add inserts at toIndex in the shortened list, which puts the
        // item at the target's old position in either direction: from 0 to 2, [a, b, c] becomes
        // [b, c, a].
        if (fromIndex >= 0 && toIndex >= 0) ordered.value = tracks.toMutableList().apply { add(toIndex, removeAt(fromIndex)) }
    }
    CompositionLocalProvider(LocalTrackSharing provides onShare) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(AppSpacing.page, AppSpacing.small),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The header sits in a weighted row, so a long title wraps instead of pushing
                    // the play button out of view.
                    Row(Modifier.weight(1f)) { AdaptiveScreenHeader(title) }
                    // Play-all is enabled by the unfiltered favourites, so it stays usable while a
                    // search hides every track.
                    AppActionButton(onClick = onPlayFavorites, role = ActionRole.Primary, enabled = state.favorites.isNotEmpty()) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(AppSpacing.small))
                        Text(stringResource(R.string.listen))
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    label = { Text(stringResource(R.string.search_favorites)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // The chip row is skipped when there are neither playlists nor albums. Albums come
            // from all favourites, not only the tracks the search matches.
            if (state.playlists.isNotEmpty() || albums.isNotEmpty()) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                        // The keys carry a type prefix, so a playlist and an album with the same
                        // id do not clash inside one LazyRow.
                        items(state.playlists, key = { "playlist:${it.id}" }) { playlist ->
                            AssistChip(
                                onClick = { onPlaylist(playlist) },
                                label = { Text(playlist.name) },
                                leadingIcon = { Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = null) },
                            )
                        }
                        // An album with a blank name is labelled with the unknown-album string.
                        items(albums, key = { "album:${it.id}" }) { album ->
                            AssistChip(
                                onClick = { onAlbum(album) },
                                label = { Text(album.name.ifBlank { stringResource(R.string.unknown_album) }) },
                                leadingIcon = { Icon(Icons.Default.Album, contentDescription = null) },
                            )
                        }
                    }
                }
            }
            // The loading card shows only while no favourites are present; while loading with
            // tracks already present, the list shows without it.
            if (state.favoritesLoading && state.favorites.isEmpty()) {
                item { LoadingCard() }
            }
            state.favoritesError?.let { error ->
                item { Text(error, color = MaterialTheme.colorScheme.error) }
            }
            // Empty favourites with no loading and no error show the empty text. When favourites
            // exist but the search matches none, a not-found line shows instead. With an error and
            // no favourites, only the error text above appears.
            if (state.favorites.isEmpty() && !state.favoritesLoading && state.favoritesError == null) {
                item {
                    Text(stringResource(R.string.favorites_empty), style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(R.string.favorites_empty_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else if (songs.isEmpty() && state.favorites.isNotEmpty()) {
                item { Text(stringResource(R.string.tracks_not_found), modifier = Modifier.padding(vertical = AppSpacing.large)) }
            }
            // Rows come from ordered rather than songs, so a drag in progress shows its new order.
            // When the filtered list changes, ordered is rebuilt and any order not yet sent is
            // discarded.
            items(ordered.value, key = { it.id }) { song ->
                ReorderableItem(reorderableState, key = song.id) {
                    // onDragStopped calls onReorder only if ordered differs from songs. During a
                    // search it sends just the ids of the shown tracks, not the whole favourites
                    // list.
                    TrackRow(
                        song = song,
                        coverUrl = null,
                        onClick = { onPlaySong(song) },
                        leading = {
                            DragHandle(
                                modifier = Modifier.draggableHandle(
                                    onDragStopped = { if (ordered.value != songs) onReorder(ordered.value.map { it.id }) },
                                ),
                                songTitle = song.title,
                            )
                        },
                        trailing = {
                            SongActionsRow(
                                song = song,
                                state = state,
                                onFavorite = onToggleFavorite,
                                onAddToPlaylist = onAddToPlaylist,
                                onPlayNext = onPlayNext,
                                onAddToQueue = onAddToQueue,
                                onStartRadio = null,
                            )
                        },
                    )
                }
            }
        }
    }
}
