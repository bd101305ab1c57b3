/*
 * Renders the detail view for whichever target the app state holds. Album targets are handed to a
 * separate composable. Every other target gets a shared header, a play and shuffle row for
 * artists, and a body picked by loading state, error and target kind. Library data comes in
 * through AppUiState and PlaybackState, and user actions leave through the callback parameters.
 * The screen itself keeps only UI-local state: menu and dialog flags, the rename text, and a
 * drag-order copy of playlist tracks. childFolders groups library songs under the immediate
 * subfolders of an opened path for the folder view.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.Screen
import ru.brareren.muzloprovod.ui.components.DetailHeader
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import sh.calvin.reorderable.rememberReorderableLazyListState
import ru.brareren.muzloprovod.R

/**
 * Entry point for every detail target. The trailing nullable callbacks default to no-op lambdas,
 * so callers may omit them or pass null explicitly. They are forwarded unchanged to the header
 * actions and row builders.
 */
@Composable
fun DetailScreen(
    state: AppUiState,
    playback: PlaybackState,
    activeSongId: String?,
    coverArtUrl: (Song) -> String,
    albumCoverArtUrl: (String) -> String,
    onBack: () -> Unit,
    onSong: (Song) -> Unit,
    onFavorite: (Song) -> Unit,
    onAlbum: (Album) -> Unit,
    onArtist: (Artist) -> Unit,
    onPlayAlbum: () -> Unit,
    onShuffleAlbum: () -> Unit,
    onPlayArtist: () -> Unit,
    onShuffleArtist: () -> Unit,
    onGenre: (Genre) -> Unit,
    onFolder: (String) -> Unit,
    onRetry: () -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onRemovePlaylistTrack: (Int) -> Unit,
    onReorderPlaylist: (List<Song>) -> Unit,
    onRenamePlaylist: (String) -> Unit,
    onDeletePlaylist: () -> Unit,
    onStartRadio: ((Song) -> Unit)? = {},
    onRateAlbum: ((ManualRating, (String?) -> Unit) -> Unit)? = { _, _ -> },
    onLoadArtistRatingTracks: (suspend () -> List<String>)? = { emptyList() },
    onRateArtist: ((List<String>, ManualRating, (String?) -> Unit) -> Unit)? = { _, _, _ -> },
) {
    val target = state.detailTarget
    // Registered before the null check, so back is intercepted whenever the screen is Detail, even
    // if no target has been set yet.
    BackHandler(state.screen == Screen.Detail, onBack)
    if (target == null) {
        // With no target there is nothing to draw beyond the back handling above.
        return
    }
    // One list state serves the album, lyrics, artist-song, folder, playlist and song lists. One
    // grid state serves the genre grid and the artist album grid. Both are created before the
    // album branch so the album content receives the list state too.
    val listState = rememberLazyListState()
    val albumGridState = rememberLazyGridState()
    if (target is DetailTarget.Album) {
        AlbumDetailContent(
            album = target,
            state = state,
            activeSongId = activeSongId,
            albumCoverArtUrl = albumCoverArtUrl,
            onBack = onBack,
            onSong = onSong,
            onFavorite = onFavorite,
            onArtist = onArtist,
            onPlay = onPlayAlbum,
            onRateAlbum = onRateAlbum,
            onShuffle = onShuffleAlbum,
            onRetry = onRetry,
            onPlayNext = onPlayNext,
            onAddToQueue = onAddToQueue,
            onAddToPlaylist = onAddToPlaylist,
            onStartRadio = onStartRadio,
            listState = listState,
        )
        // Returning here keeps the header, body and dialogs below from being drawn over album
        // content.
        return
    }
    // Keyed on target, so opening another detail resets these flags. A newly opened playlist
    // starts with its menu closed and the rename field prefilled with that playlist's name.
    var menuExpanded by remember(target) { mutableStateOf(false) }
    var showRenameDialog by remember(target) { mutableStateOf(false) }
    // Held as MutableState objects rather than delegated vars so the same holders can be read and
    // written through .value, and renameName can be handed to the header actions.
    val showDeleteDialog = remember(target) { mutableStateOf(false) }
    val renameName = remember(target) { mutableStateOf((target as? DetailTarget.Playlist)?.name.orEmpty()) }
    // The when has to cover every target kind, so the Album case stays even though album targets
    // returned earlier.
    val title = stringResource(
        when (target) {
            is DetailTarget.Album -> R.string.album
            is DetailTarget.Artist -> R.string.artist
            is DetailTarget.Lyrics -> R.string.lyrics
            is DetailTarget.Folder -> R.string.folder
            is DetailTarget.Playlist -> R.string.playlist
            DetailTarget.Genres -> R.string.genres
            is DetailTarget.Genre -> R.string.genre
        },
    )
    // A blank album name falls back to the localized unknown-album text. The other kinds show
    // their own field as is.
    val subtitle = when (target) {
        is DetailTarget.Album -> target.name.ifBlank { stringResource(R.string.unknown_album) }
        is DetailTarget.Artist -> target.name
        is DetailTarget.Lyrics -> target.song.title
        is DetailTarget.Folder -> target.path
        is DetailTarget.Playlist -> target.name
        DetailTarget.Genres -> stringResource(R.string.all_genres)
        is DetailTarget.Genre -> target.name
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = AppSpacing.page),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        DetailHeader(
            title = title,
            subtitle = subtitle,
            onBack = onBack,
            textAlign = if (target is DetailTarget.Lyrics) TextAlign.Center else TextAlign.Start,
            actions = {
                DetailHeaderActions(
                    target = target,
                    state = state,
                    onLoadArtistRatingTracks = onLoadArtistRatingTracks,
                    onRateArtist = onRateArtist,
                    menuExpanded = menuExpanded,
                    onMenuExpandedChange = { menuExpanded = it },
                    renameName = renameName,
                    onRename = { showRenameDialog = true },
                    onDelete = { showDeleteDialog.value = true },
                )
            },
        )
        if (target is DetailTarget.Artist) {
            // Play and shuffle stay disabled until both the detail load and the artist queue load
            // finish, and only if something exists to play. For example, no albums but three songs
            // enables them.
            val artistPlaybackEnabled = !state.detailLoading &&
                !state.artistQueueLoading &&
                (state.detailAlbums.isNotEmpty() || state.detailSongs.isNotEmpty())
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = AppSpacing.section),
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppActionButton(
                    onClick = onPlayArtist,
                    role = ActionRole.Primary,
                    modifier = Modifier.weight(1f),
                    enabled = artistPlaybackEnabled,
                    minHeight = 56.dp,
                ) {
                    // The button body is delegated so it can reflect queue loading from state.
                    ArtistPlayButtonContent(state)
                }
                FilledTonalIconButton(
                    onClick = onShuffleArtist,
                    modifier = Modifier.size(56.dp),
                    enabled = artistPlaybackEnabled,
                ) {
                    Icon(Icons.Default.Shuffle, contentDescription = null)
                }
            }
        }
        when {
            // Branch order matters: loading wins over an error, so a stale error is hidden by the
            // spinner while a retry runs.
            state.detailLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            state.detailError != null -> {
                Column(modifier = Modifier.padding(AppSpacing.large)) {
                    Text(state.detailError)
                    AppActionButton(
                        onClick = onRetry,
                        role = ActionRole.Quiet,
                    ) {
                        Text(stringResource(R.string.retry))
                    }
                }
            }
            target is DetailTarget.Lyrics -> {
                // Only follow the playback position when these lyrics belong to the song playing on the selected account.
                val isCurrentSong = playback.currentSong?.id == target.song.id
                // When nothing is playing, currentSong?.id is null and cannot equal the lyrics
                // song id, so the position is also null in that case.
                val activePlaybackMs = if (isCurrentSong && playback.accountKey == state.selectedServer?.accountKey()) {
                    playback.positionMs
                } else {
                    null
                }
                LyricsContent(state.detailLyrics, activePlaybackMs, listState)
            }
            // Genres is a single object, so it is matched by equality rather than a type check.
            // The adaptive grid fits as many columns as allow at least 160dp each.
            target == DetailTarget.Genres -> {
                if (state.genres.isEmpty()) {
                    Text(stringResource(R.string.genres_not_found), modifier = Modifier.padding(vertical = AppSpacing.large))
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(160.dp), state = albumGridState, contentPadding = PaddingValues(top = AppSpacing.medium, bottom = AppSpacing.section),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium), horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                    ) {
                        genreGrid(state, onGenre)
                    }
                }
            }
            target is DetailTarget.Artist -> {
                val hasAlbums = state.detailAlbums.isNotEmpty()
                // Artists with songs but no albums get a flat song list instead of an empty album
                // grid.
                if (!hasAlbums && state.detailSongs.isNotEmpty()) {
                    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) { artistSongsList(state, coverArtUrl, onSong, activeSongId, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onStartRadio) }
                } else {
                    Text(stringResource(R.string.albums), modifier = Modifier.padding(bottom = AppSpacing.medium), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    // When there are neither albums nor songs, the heading still shows, followed
                    // by the not-found text.
                    if (!hasAlbums) Text(stringResource(R.string.albums_not_found)) else LazyVerticalGrid(
                        columns = GridCells.Adaptive(148.dp), state = albumGridState, contentPadding = PaddingValues(bottom = AppSpacing.section),
                        verticalArrangement = Arrangement.spacedBy(AppSpacing.large), horizontalArrangement = Arrangement.spacedBy(AppSpacing.medium),
                    ) {
                        albumGrid(state, onAlbum, albumCoverArtUrl)
                    }
                }
            }
            target is DetailTarget.Folder -> {
                // Subfolders are derived from the whole library list in state.songs, not from
                // detailSongs.
                val folders = childFolders(state.songs, target.path)
                // The empty message needs both conditions: no subfolders and no songs of its own.
                // The list sorts folder keys by their Locale.ROOT lowercase form, so the order
                // does not depend on letter case or device locale.
                if (folders.isEmpty() && state.detailSongs.isEmpty()) Text(stringResource(R.string.tracks_not_found), modifier = Modifier.padding(vertical = AppSpacing.large))
                else LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) { folderList(folders.toSortedMap(compareBy<String> { it.lowercase(Locale.ROOT) }), state, onFolder, coverArtUrl, onSong, activeSongId, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onStartRadio) }
            }
            target is DetailTarget.Playlist -> {
                if (state.detailSongs.isEmpty()) Text(stringResource(R.string.tracks_not_found)) else {
                    // Rebuilt whenever the playlist id or the loaded songs change, so a fresh list
                    // from the data layer replaces any local drag order. Keys combine the original
                    // index with the song id, so a song listed twice gets distinct keys. For
                    // example, the same song at positions 0 and 3 becomes "0:x" and "3:x". Each
                    // key stays with its track as it moves.
                    val orderedTracks = remember(target.id, state.detailSongs) { mutableStateOf(state.detailSongs.mapIndexed { index, song -> PlaylistDragTrack("$index:${song.id}", song) }) }
                    val reorderableState = rememberReorderableLazyListState(listState) { from, to ->
                        val tracks = orderedTracks.value
                        // Moves whose source or destination index falls outside the track list are
                        // ignored. A move removes the track and reinserts it. For example, [A,B,C]
                        // moving from 0 to 2 becomes [B,C] and then [B,C,A].
                        if (from.index in tracks.indices && to.index in tracks.indices) orderedTracks.value = tracks.toMutableList().apply { add(to.index, removeAt(from.index)) }
                    }
                    // Counts the locally ordered copy, which always has the same size as
                    // detailSongs.
                    Text(stringResource(R.string.track_count, orderedTracks.value.size), modifier = Modifier.padding(vertical = 12.dp))
                    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) { playlistList(orderedTracks, reorderableState, coverArtUrl, onSong, state, onReorderPlaylist, activeSongId, onFavorite, onAddToPlaylist, onPlayNext, onAddToQueue, onRemovePlaylistTrack, onStartRadio) }
                }
            }
            else -> {
                // With album, lyrics, genres, artist, folder and playlist handled above, this
                // branch is reached by single-genre targets. The target and the removal callback
                // are forwarded to the row builder.
                if (state.detailSongs.isEmpty()) Text(stringResource(R.string.tracks_not_found)) else LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) { songList(state, coverArtUrl, onSong, activeSongId, onFavorite, onAddToPlaylist, target, onRemovePlaylistTrack, onPlayNext, onAddToQueue, onStartRadio) }
            }
        }
    }
    if (showRenameDialog) {
        // The dialog is drawn outside the column, so it overlays the whole screen.
        AlertDialog(
            onDismissRequest = { showRenameDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onRenamePlaylist(renameName.value)
                        showRenameDialog = false
                    },
                    enabled = renameName.value.trim().isNotEmpty() &&
                        renameName.value.trim() != (state.detailTarget as? DetailTarget.Playlist)?.name,
                ) {
                    Text(stringResource(R.string.save))
                }
            },
            dismissButton = {
                TextButton(onClick = { showRenameDialog = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.rename_playlist)) },
            text = {
                OutlinedTextField(
                    value = renameName.value,
                    onValueChange = { renameName.value = it },
                    label = { Text(stringResource(R.string.playlist_name)) },
                    singleLine = true,
                )
            },
        )
    }
    // Hides the dialog before invoking deletion, so it is already closed when the callback's work
    // begins.
    if (showDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog.value = false
                        onDeletePlaylist()
                    },
                ) {
                    Text(stringResource(R.string.delete))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.delete_playlist)) },
            text = { Text(stringResource(R.string.delete_playlist_hint, (target as? DetailTarget.Playlist)?.name.orEmpty())) },
        )
    }
}

// Group songs by the immediate child folder below the opened path.
internal fun childFolders(songs: List<Song>, openedPath: String): LinkedHashMap<String, MutableList<Song>> {
    // A linked map keeps subfolders in the order their first song appears in the input.
    val folders = linkedMapOf<String, MutableList<Song>>()
    songs.forEach { song ->
        val path = song.folderPath ?: return@forEach
        // Requiring the trailing slash excludes songs stored directly in the opened folder and
        // sibling paths that merely share the prefix. With openedPath "/music", "/music2/a" is
        // skipped.
        if (!path.startsWith(openedPath + "/")) return@forEach
        // Keeps only the first segment below the opened path, so deeper songs group under their
        // top child. With "/music" open, "/music/rock/live" yields child "rock" and key
        // "/music/rock".
        val child = path.removePrefix(openedPath + "/").substringBefore('/')
        val folderPath = "$openedPath/$child"
        // An empty or whitespace segment is dropped. A path such as "/music//x" gives child "" and
        // key "/music/", whose remainder after "/music/" is empty.
        if (folderPath.substringAfter(openedPath + "/").isNotBlank()) folders.getOrPut(folderPath) { mutableListOf() }.add(song)
    }
    // Returns each subfolder path mapped to every song found anywhere beneath it. The map is empty
    // when no song lies below the opened path.
    return folders
}
