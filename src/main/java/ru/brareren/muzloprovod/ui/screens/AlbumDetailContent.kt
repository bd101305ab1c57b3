/*
 * Builds the album detail screen from the album target and the shared UI state. It first works out
 * the artist name, the artist to open, the cover id and the total length from the album and its
 * loaded songs. It then draws the header and chooses between the spinner, the error with retry, or
 * the song list. The caller owns the list scroll state and every action, and the screen only
 * passes them on.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.components.DetailHeader
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing

// Album detail body: resolves the artist name, cover art, total duration and the artist to open,
// then draws the header and either the loading state, the error state or the song list.
@Composable
internal fun AlbumDetailContent(
    album: DetailTarget.Album,
    state: AppUiState,
    activeSongId: String?,
    albumCoverArtUrl: (String) -> String,
    onBack: () -> Unit,
    onSong: (Song) -> Unit,
    onFavorite: (Song) -> Unit,
    onArtist: (Artist) -> Unit,
    onPlay: () -> Unit,
    onRateAlbum: ((ManualRating, (String?) -> Unit) -> Unit)?,
    onShuffle: () -> Unit,
    onRetry: () -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onAddToPlaylist: ((Song) -> Unit)?,
    onStartRadio: ((Song) -> Unit)?,
    listState: LazyListState,
) {
    val songs = state.detailSongs
    // The name is taken from the album's artist, then the album's artist name, then the songs.
    // Song artists are used only when they all match ignoring case: "Foo" and "foo" give "Foo",
    // but "Foo" and "Bar" give null.
    val artistName = album.artist?.name?.takeIf { it.isNotBlank() }
        ?: album.artistName?.takeIf { it.isNotBlank() }
        ?: songs.mapNotNull { it.artist?.takeIf(String::isNotBlank) }.distinctBy { it.lowercase() }.singleOrNull()
    // Without an album artist, this picks the song artist whose name matches artistName ignoring
    // case. It stays null when artistName is null or nothing matches.
    val artistOpenTarget = album.artist ?: distinctArtists(songArtists(songs))
        .firstOrNull { it.name.equals(artistName, ignoreCase = true) }
    // Falls back to the first song that has a cover id.
    val albumCoverId = album.coverArtId ?: songs.firstNotNullOfOrNull(Song::coverArtId)
    // The total is null for an empty list or if any song has no positive length. For example, 180
    // and 200 give 380, while 180 and 0 give null. Summing as Long keeps large totals from
    // overflowing Int.
    val totalDurationSeconds = songs
        .takeIf { it.isNotEmpty() && it.all { song -> song.durationSeconds > 0 } }
        ?.sumOf { it.durationSeconds.toLong() }

    Column(Modifier.fillMaxSize()) {
        Box(Modifier.padding(horizontal = AppSpacing.page)) {
            // The header sits outside the when, so back and album actions stay usable while
            // loading or on error.
            DetailHeader(releaseTypeLabel(album.releaseTypes), onBack) {
                AlbumDetailActions(album, state, songs, onRateAlbum)
            }
        }
        when {
            // Loading is checked first, so the spinner wins when an error is also set.
            state.detailLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            state.detailError != null -> {
                Column(Modifier.padding(AppSpacing.page)) {
                    Text(state.detailError)
                    AppActionButton(onRetry, ActionRole.Quiet) {
                        Text("Повторить")
                    }
                }
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(
                    start = AppSpacing.page,
                    top = AppSpacing.small,
                    end = AppSpacing.page,
                    bottom = AppSpacing.section,
                ),
            ) {
                // The caller's listState is used only here, so the scroll position belongs to the
                // caller.
                albumDetailItems(
                    songs = songs,
                    album = album,
                    artist = artistOpenTarget,
                    artistName = artistName,
                    coverUrl = albumCoverId?.let(albumCoverArtUrl),
                    durationSeconds = totalDurationSeconds,
                    onArtistClick = onArtist,
                    onPlay = onPlay,
                    onShuffle = onShuffle,
                    activeSongId = activeSongId,
                    state = state,
                    onSongClick = onSong,
                    onSongFavorite = onFavorite,
                    onSongPlayNext = onPlayNext,
                    onSongAddToQueue = onAddToQueue,
                    onSongAddToPlaylist = onAddToPlaylist,
                    onSongStartRadio = onStartRadio,
                )
            }
        }
    }
}
