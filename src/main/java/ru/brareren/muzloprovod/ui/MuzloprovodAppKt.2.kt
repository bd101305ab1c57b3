package ru.brareren.muzloprovod.ui

import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.screens.DetailScreen

/**
 * Album, artist, genre and folder taps all go through openDetail, with the DetailTarget built
 * here.
 */
@Composable
fun DetailContent(
    model: AppViewModel,
    statusText: String,
    uiStateState: State<AppUiState>,
    playbackStateState: State<PlaybackState>
) {
    // Both State values are read inside this composable, so any change to the UI or playback state
    // recomposes it and passes DetailScreen fresh snapshots. The share check below is re-evaluated
    // at the same time.
    DetailScreen(
        onOpenDetail = model::openDetail,
        state = uiStateState.value,
        playbackState = playbackStateState.value,
        statusText = statusText,
        onPlay = model::playTrack,
        onPlayNext = model::playTrackNext,
        onBack = model::closeDetail,
        onOpenAlbum = { album ->
            model.openDetail(album.detailTarget())
        },
        onOpenArtist = { artist ->
            model.openDetail(
                DetailTarget.Artist(
                    id = artist.id,
                    name = artist.name
                )
            )
        },
        onPlayAlbum = { model.playAlbum() },
        onPlaylistDragEnded = model::moveTrackInRemotePlaylist,
        onRemovePlaylistTrack = model::removeTrackFromRemotePlaylist,
        onEditPlaylist = model::updatePlaylistMetadata,
        onShufflePlayAlbum = { model.playAlbum(shuffled = true) },
        onPlayArtist = { model.playArtistAll() },
        onShufflePlayArtist = { model.playArtistAll(shuffled = true) },
        onOpenGenre = { genre ->
            model.openDetail(DetailTarget.Genre(genre.name))
        },
        onOpenFolder = { path ->
            model.openDetail(DetailTarget.Folder(path))
        },
        onRandomAlbum = model::playRandomAlbum,
        onAddToQueue = model::addTrackToQueue,
        onToggleLike = model::toggleLiked,
        onAddToPlaylist = model::addTrackToPlaylist,
        // Only offered when the selected server is a Navidrome server
        onCreateShare = if (uiStateState.value.selectedServer?.type == SourceType.Navidrome) {
            model::createShare
        } else {
            // Every other source type gets a null share callback, and so does the case where no
            // server is selected.
            null
        },
        onDeletePlaylist = model::deleteRemotePlaylist,
        onImportLocalPlaylist = model::importLocalPlaylist,
        onEditTrack = model::updateTrackMetadata,
        onImagesRequested = model::refreshMissingImages,
        onOpenRemoteMetadata = model::openRemoteMetadata
    )
}

@Composable
fun SnackbarHostContent(snackbarHostState: SnackbarHostState) {
    // imePadding lifts the snackbar above the on-screen keyboard while it is open, so messages
    // stay visible during text entry.
    SnackbarHost(
        hostState = snackbarHostState,
        modifier = Modifier.imePadding()
    )
}
