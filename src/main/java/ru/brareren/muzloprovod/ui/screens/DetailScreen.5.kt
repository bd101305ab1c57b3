package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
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
private fun AlbumDetailContent(
    album: DetailTarget.Album,
    state: AppUiState,
    activeSongId: String?,
    albumCoverArtUrl: (String?) -> String?,
    onBack: () -> Unit,
    onSong: (Song) -> Unit,
    onFavorite: (Song) -> Unit,
    onArtist: (Artist) -> Unit,
    onPlay: () -> Unit,
    onRateAlbum: (ManualRating, (String) -> Unit) -> Unit,
    onShuffle: () -> Unit,
    onRetry: () -> Unit,
    onPlayNext: (Song) -> Unit,
    onAddToQueue: (Song) -> Unit,
    onAddToPlaylist: (Song) -> Unit,
    onStartRadio: (Song) -> Unit,
    listState: LazyListState,
) {
    val songs = state.detailSongs
    // The song fallback applies only when the songs agree on one name, ignoring case: "Abc" and
    // "ABC" give "Abc", while two different names give null.
    val artistName = album.artist?.name?.takeIf { it.isNotBlank() }
        ?: album.artistName?.takeIf { it.isNotBlank() }
        ?: songs.mapNotNull { it.artist?.takeIf(String::isNotBlank) }.distinctBy { it.lowercase() }.singleOrNull()
    // With no album artist, this takes the first song artist whose name matches artistName. A null
    // artistName matches nothing, so the target is null.
    val artistOpenTarget = album.artist ?: songs.asSequence()
        .flatMap { it.artists.asSequence() + sequenceOf(it.artist?.let(::Artist)).filterNotNull() }
        .distinctBy(Artist::id)
        .firstOrNull { it.name.equals(artistName, ignoreCase = true) }
    // Falls back to the first song that has a cover id.
    val albumCoverId = album.coverArtId ?: songs.firstNotNullOfOrNull(Song::coverArtId)
    // Null unless every song has a positive duration, so a partial sum is never shown. Summing as
    // Long avoids Int overflow.
    val totalDurationSeconds = songs
        .takeIf { it.isNotEmpty() && it.all { song -> song.durationSeconds > 0 } }
        ?.sumOf { it.durationSeconds.toLong() }

    Column(Modifier.fillMaxSize()) {
        Box(Modifier.padding(horizontal = AppSpacing.page)) {
            DetailHeader(album.releaseTypes.releaseTypeLabel(), onBack) {
                AlbumActions(album, state, songs, onRateAlbum)
            }
        }
        when {
            // Loading is checked before the error, so a retry in progress hides the old error.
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
                item("context-head") {
                    AlbumContextHeader(
                        songs = songs,
                        album = album,
                        artistTarget = artistOpenTarget,
                        artistName = artistName,
                        coverArtUrl = albumCoverArtUrl,
                        coverArtId = albumCoverId,
                        durationSeconds = totalDurationSeconds,
                        onOpenArtist = onArtist,
                        onPlay = onPlay,
                        onShuffle = onShuffle,
                    )
                }
                // Song ids are list keys and must be unique, since LazyColumn rejects duplicate
                // keys. A disc header appears when the disc number differs from the previous
                // row's; disc numbers of 1 or less count as none, so a single-disc album shows no
                // header.
                itemsIndexed(songs, key = { _, song -> song.id }, contentType = { _, _ -> "album-song" }) { index, song ->
                    SongRow(
                        song = song,
                        podcast = false,
                        currentDuration = if (
                            song.id == activeSongId && state.playerSong?.id == song.id && state.playerDurationSeconds > 0
                        ) {
                            // Only for the song being played, the player's reported duration can
                            // replace a missing or shorter stored one; maxOf never shrinks it, so
                            // stored 0 and player 215 give 215.
                            maxOf(song.durationSeconds, state.playerDurationSeconds)
                        } else {
                            song.durationSeconds
                        },
                        listened = song.id in state.listenedSongIds,
                        isFavorite = song.id in state.favoriteIds,
                        compact = true,
                        onClick = { onSong(song) },
                        onFavorite = { onFavorite(song) },
                        onPlayNext = { onPlayNext(song) },
                        onAddToQueue = { onAddToQueue(song) },
                        onAddToPlaylist = { onAddToPlaylist(song) },
                        onStartRadio = { onStartRadio(song) },
                        displayIndex = index + 1,
                        discNumber = song.discNumber,
                        showDiscHeader = song.discNumber.takeIf { it > 1 } != songs.getOrNull(index - 1)?.discNumber?.takeIf { it > 1 },
                    )
                }
            }
        }
    }
}
