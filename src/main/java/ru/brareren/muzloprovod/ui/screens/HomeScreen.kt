/*
 * Builds the home screen as one lazy column whose content comes only from AppUiState and
 * PlaybackState, while every user action leaves through a callback. A non-blank search query
 * switches the column to search results alone. Otherwise it stacks these sections in order: the
 * connect prompt, library errors, the resume card, the mix card, collections, two album shelves,
 * forgotten tracks, playlists and genres. The mix card and collections always appear, while the
 * shelves, forgotten tracks, playlists and genres are left out when their lists are empty. All
 * track rows go through the shared songRow lambda, so a tap plays the list the row belongs to from
 * that row.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.MixMode
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.LocalTrackSharing
import ru.brareren.muzloprovod.ui.components.TrackActions
import ru.brareren.muzloprovod.ui.components.TrackRow
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * The start screen: search, the interrupted queue, the mix of the day, collections, recent and new
 * albums, long unheard tracks, playlists and genres. It is refreshed each time it becomes visible.
 */
@Composable
fun HomeScreen(
    visible: Boolean,
    state: AppUiState,
    playback: PlaybackState,
    title: String,
    onMixMode: (MixMode) -> Unit,
    onPlaySongs: (List<Song>) -> Unit,
    onRefresh: () -> Unit,
    onPlaySongAt: (List<Song>, Int) -> Unit,
    onPlayMix: () -> Unit,
    onAlbum: (Album) -> Unit,
    onPlaylist: (Playlist) -> Unit,
    onGenre: (Genre) -> Unit,
    onShuffleAll: () -> Unit,
    onSearch: (String) -> Unit,
    onPlayAlbum: (Album) -> Unit,
    onPlayPlaylist: (Playlist) -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onShare: ((Song) -> Unit)?,
    onAddToPlaylist: (Song) -> Unit,
    onResume: () -> Unit,
) {
    // Keyed on visible, so the effect restarts each time visibility changes. It calls onRefresh
    // only when the new value is true, including the first composition of a screen that starts
    // visible. A screen that stays visible across recompositions is not refreshed again.
    LaunchedEffect(visible) {
        if (visible) onRefresh()
    }
    // A song row of this screen: it plays its list from itself and offers the track menu.
    val songRow: @Composable (List<Song>, Int) -> Unit = { songs, index ->
        val song = songs[index]
        TrackRow(
            song = song,
            coverUrl = null,
            onClick = { onPlaySongAt(songs, index) },
            isActive = song.id == playback.currentSong?.id,
            isPaused = !playback.isPlaying,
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
    // Exposes onShare, null included, to everything composed inside through LocalTrackSharing, so
    // the track rows and their menus need no extra parameter for it.
    CompositionLocalProvider(LocalTrackSharing provides onShare) {
        // Every section is an item of this one LazyColumn, so only sections on screen are
        // composed. The sideways rows and grid are nested inside single items.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(AppSpacing.page, AppSpacing.small),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1 lets the header take the width the two icon buttons leave, so the
                    // buttons stay pinned to the right edge.
                    Row(Modifier.weight(1f)) { AdaptiveScreenHeader(title, stringResource(R.string.greeting)) }
                    // Refresh is disabled while the library is loading, so this button cannot
                    // start a second refresh during one already running.
                    IconButton(onClick = onRefresh, enabled = !state.libraryLoading) {
                        Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.refresh_library))
                    }
                    // Shuffle-all is offered only once the library holds tracks.
                    IconButton(onClick = onShuffleAll, enabled = state.songs.isNotEmpty()) {
                        Icon(Icons.Default.Shuffle, contentDescription = stringResource(R.string.shuffle))
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = state.searchQuery,
                    onValueChange = onSearch,
                    label = { Text(stringResource(R.string.search_music)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    trailingIcon = if (state.searchQuery.isNotEmpty()) {
                        {
                            // Clearing sends an empty query through onSearch, and the blank query
                            // then brings the home sections back. The icon is shown for any
                            // non-empty query, so a query of only spaces shows it even though that
                            // query is blank and the normal sections are shown.
                            IconButton(onClick = { onSearch("") }) {
                                Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.clear_search))
                            }
                        }
                    } else null,
                )
            }
            // While searching, only the results are shown.
            if (state.searchQuery.isNotBlank()) {
                // Loading does not hide older results: the loading card is added above whatever
                // searchSongs still holds.
                if (state.searchLoading) item { LoadingCard() }
                // A search error is shown as its own red line, and any results still held are
                // listed below it.
                state.searchError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
                // The not-found line needs a finished search with no error and no results, so it
                // never appears beside the loading card or an error line.
                if (!state.searchLoading && state.searchError == null && state.searchSongs.isEmpty()) {
                    item { Text(stringResource(R.string.tracks_not_found), color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                // The index in the key keeps keys unique when one track id appears twice in the
                // results, since a lazy list rejects duplicate keys. A tap plays the whole result
                // list from that row: the third row calls onPlaySongAt(searchSongs, 2).
                itemsIndexed(state.searchSongs, key = { index, song -> "search:$index:${song.id}" }) { index, _ ->
                    songRow(state.searchSongs, index)
                }
                // Ends the LazyColumn builder here, so none of the home sections below are added
                // while a search is shown.
                return@LazyColumn
            }
            // With no server configured, the prompt to connect one heads the page. The sections
            // below are still added and simply come out empty or disabled.
            if (state.servers.isEmpty()) {
                item { Text(stringResource(R.string.home_connect), style = MaterialTheme.typography.titleMedium) }
            }
            // A library error becomes one item with a heading and the message. The sections below
            // still show whatever the state holds.
            state.libraryError?.let { error ->
                item {
                    Text(stringResource(R.string.home_refresh_failed), style = MaterialTheme.typography.titleSmall)
                    Text(error, color = MaterialTheme.colorScheme.error)
                }
            }
            // The loading card appears only on a first load. A refresh over an existing library
            // keeps the current content on screen.
            if (state.libraryLoading && state.songs.isEmpty()) item { LoadingCard() }
            // The resume card shows only when the saved queue has a current track and nothing is
            // playing now. Once playback has a song, the card drops out on the next composition.
            state.savedQueue?.takeIf { it.currentSong != null && playback.currentSong == null }?.let { saved ->
                item {
                    // Tapping anywhere on the card calls onResume; the play icon inside is only a
                    // visual cue.
                    Card(onClick = onResume, modifier = Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(AppSpacing.cardPadding), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(stringResource(R.string.home_continue), style = MaterialTheme.typography.labelLarge)
                                // The takeIf above has already checked currentSong, and the !!
                                // here relies on that check.
                                Text(saved.currentSong!!.title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                Text(saved.currentSong!!.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                            }
                            Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.resume_position))
                        }
                    }
                }
            }
            // The mix card is always shown. Its play button is enabled only when the library has
            // tracks.
            item { MixCard(state.mixMode, state.songs.isNotEmpty(), onMixMode, onPlayMix) }
            item {
                Text(stringResource(R.string.collections), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Collections are three fixed cards in a sideways row. Each card is disabled when
                // its source list is empty.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
                    item {
                        CollectionCard(R.string.collection_favorites, R.string.collection_favorites_subtitle, state.favorites.isNotEmpty()) {
                            // Plays the favorites list as it stands in the state, in that order.
                            onPlaySongs(state.favorites)
                        }
                    }
                    item {
                        CollectionCard(R.string.collection_forgotten, R.string.collection_forgotten_subtitle, state.forgottenSongs.isNotEmpty()) {
                            // Plays the same forgottenSongs list that the forgotten section lower
                            // down lists row by row.
                            onPlaySongs(state.forgottenSongs)
                        }
                    }
                    item {
                        CollectionCard(R.string.collection_recent, R.string.collection_recent_subtitle, state.recentAlbums.isNotEmpty()) {
                            // first() never meets an empty list here: the card is disabled, and so
                            // takes no click, while recentAlbums is empty. It plays the first
                            // album of that list.
                            onPlayAlbum(state.recentAlbums.first())
                        }
                    }
                }
            }
            // Recent and newest albums share albumShelf. Their different title resources also give
            // the two shelves distinct item keys.
            albumShelf(R.string.collection_recent, state.recentAlbums, onAlbum)
            albumShelf(R.string.albums, state.newestAlbums, onAlbum)
            // The forgotten section is a heading item followed by one LazyColumn item per track,
            // so long lists are composed lazily rather than inside a single item.
            if (state.forgottenSongs.isNotEmpty()) {
                item {
                    Text(stringResource(R.string.home_forgotten), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.home_forgotten_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                // As in search, the index in the key allows repeated ids. A tap plays
                // forgottenSongs from that row.
                itemsIndexed(state.forgottenSongs, key = { index, song -> "forgotten:$index:${song.id}" }) { index, _ ->
                    songRow(state.forgottenSongs, index)
                }
            }
            // Playlists appear only when at least one is loaded. Playlist ids key the cards, so
            // each id must appear once in state.playlists.
            if (state.playlists.isNotEmpty()) {
                item {
                    Text(stringResource(R.string.playlists), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
                        // Tapping the card opens the playlist, while its play button plays it
                        // directly. The fixed 180 dp width keeps every card the same size in the
                        // row.
                        items(state.playlists, key = { it.id }) { playlist ->
                            Card(onClick = { onPlaylist(playlist) }, modifier = Modifier.width(180.dp)) {
                                Row(Modifier.padding(AppSpacing.medium), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        // Names may take two lines before the ellipsis, since the
                                        // cards are narrow.
                                        Text(playlist.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                        Text(
                                            stringResource(R.string.track_count, playlist.songCount),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        )
                                    }
                                    // The button's own click is handled by the IconButton, so
                                    // playing does not also open the playlist.
                                    IconButton(onClick = { onPlayPlaylist(playlist) }) {
                                        Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.play))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (state.genres.isNotEmpty()) {
                // The grid gets a fixed height because a lazy grid cannot be measured against the
                // unbounded height of a LazyColumn item. Its two fixed rows share that height.
                item {
                    Text(stringResource(R.string.genres), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // Two rows of fixed-size cards that scroll sideways.
                    LazyHorizontalGrid(
                        rows = GridCells.Fixed(2),
                        modifier = Modifier.height(204.dp),
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                    ) {
                        // Genre names are the keys, so each name must appear once in state.genres.
                        // Each cell is drawn by GenreCardItem for its index.
                        items(state.genres.size, key = { state.genres[it].name }) { index ->
                            with(GenreCardItem(state.genres, onGenre)) { Content(index) }
                        }
                    }
                }
            }
        }
    }
}

/** A titled row of album tiles; nothing when there are no albums. */
private fun androidx.compose.foundation.lazy.LazyListScope.albumShelf(
    title: Int,
    albums: List<Album>,
    onAlbum: (Album) -> Unit,
) {
    // This is a LazyListScope extension, not a composable: it adds items while the column content
    // is being built. An empty list returns before anything is added, leaving neither a title nor
    // an empty row.
    if (albums.isEmpty()) return
    // The key comes from the title resource id, so each shelf needs its own title. Two shelves
    // with the same title would produce duplicate keys.
    item(key = "shelf:$title") {
        Text(stringResource(title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium)) {
            // Album ids key the tiles and must be unique within the list. Each tile is drawn by
            // AlbumShelfItem for its index.
            items(albums.size, key = { albums[it].id }) { index ->
                with(AlbumShelfItem(albums, onAlbum) { null }) { Content(index) }
            }
        }
    }
}

/** The mix of the day: the source of the mix and the button that plays it. */
@Composable
private fun MixCard(mode: MixMode, enabled: Boolean, onMixMode: (MixMode) -> Unit, onPlay: () -> Unit) {
    // The card itself is not clickable; only the chips and the play button inside react.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(AppSpacing.cardPadding), verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
            Text(stringResource(R.string.home_mix_eyebrow), style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            Text(stringResource(R.string.home_mix_title), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // The chips scroll sideways when they do not fit in the card's width.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                // A chip is made for every MixMode entry. The when below lists each entry without
                // an else, so a new entry fails to compile until it gets a label here and a hint
                // further down.
                MixMode.entries.forEach { entry ->
                    FilterChip(
                        selected = mode == entry,
                        onClick = { onMixMode(entry) },
                        label = {
                            Text(
                                stringResource(
                                    when (entry) {
                                        MixMode.All -> R.string.mix_all
                                        MixMode.Favorites -> R.string.collection_favorites
                                        MixMode.Discoveries -> R.string.mix_discoveries
                                    },
                                ),
                                maxLines = 1,
                            )
                        },
                    )
                }
            }
            // The hint under the chips follows the selected mode, so changing a chip changes this
            // text once the new mode comes back in the state.
            Text(
                stringResource(
                    when (mode) {
                        MixMode.All -> R.string.home_mix_all_hint
                        MixMode.Favorites -> R.string.home_mix_favorite_hint
                        MixMode.Discoveries -> R.string.home_mix_discovery_hint
                    },
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Enabled follows the flag HomeScreen passes, which is true only when the library has
            // tracks.
            AppActionButton(onClick = onPlay, role = ActionRole.Primary, enabled = enabled) {
                Icon(Icons.Default.PlayArrow, contentDescription = null)
                Text(stringResource(R.string.home_mix_play), modifier = Modifier.padding(start = AppSpacing.small))
            }
        }
    }
}

/** A collection card that plays its tracks; disabled while the collection is empty. */
@Composable
private fun CollectionCard(title: Int, subtitle: Int, enabled: Boolean, onPlay: () -> Unit) {
    // The fixed 200 by 96 dp size keeps all three cards the same shape in their row. A disabled
    // card ignores clicks, which is what keeps onPlay from running on an empty collection.
    Card(onClick = onPlay, enabled = enabled, modifier = Modifier.width(200.dp).height(96.dp)) {
        Column(Modifier.padding(AppSpacing.medium)) {
            Text(stringResource(title), fontWeight = FontWeight.SemiBold)
            Text(stringResource(subtitle), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
