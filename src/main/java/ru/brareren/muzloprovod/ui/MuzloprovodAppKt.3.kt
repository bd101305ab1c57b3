@file:JvmName("MuzloprovodAppKt")

package ru.brareren.muzloprovod.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.screens.FavoritesScreen
import ru.brareren.muzloprovod.ui.screens.HomeScreen
import ru.brareren.muzloprovod.ui.screens.LibraryScreen
import ru.brareren.muzloprovod.ui.screens.MetaSettingsScreen
import ru.brareren.muzloprovod.ui.screens.PlaybackSettingsScreen
import ru.brareren.muzloprovod.ui.screens.PublicSharesScreen
import ru.brareren.muzloprovod.ui.screens.QueueScreen
import ru.brareren.muzloprovod.ui.screens.SettingsScreen
import ru.brareren.muzloprovod.ui.screens.SourcesScreen

// This part of the app's root composable holds the screen switch: it remembers the
// callbacks for the current screen and calls that screen's composable.
// Members used here and declared elsewhere in the file:
//   fun onAlbumSelected(model: AppViewModel, album: Album)
//   fun onPlaylistSelected(model: AppViewModel, playlist: Playlist)
//   fun onGenreSelected(model: AppViewModel, genre: Genre)
//   fun onShuffleAll(model: AppViewModel)
//   fun onSearchChanged(model: AppViewModel, query: String)
//   fun onPlayFavorites(model: AppViewModel)
//   fun onQueueIndexSelected(model: AppViewModel, state: SnackbarHostState, scope: CoroutineScope, context: Context, index: Int)
//   fun onSaveQueueAsPlaylist(model: AppViewModel, state: SnackbarHostState, scope: CoroutineScope, context: Context)
//   fun onOpenMetaSettings(model: AppViewModel)
//   fun onOpenPublicShares(model: AppViewModel)
//   fun onOpenPlaybackSettings(model: AppViewModel)
//   fun onOpenSources(model: AppViewModel)
//   fun onPublicSharesBack(model: AppViewModel)
//   fun onPublicShareSelected(context: Context, model: AppViewModel, share: PublicShare)
@Composable
fun ScreenContent(
    screen: Screen,
    model: AppViewModel,
    isHomeVisible: Boolean,
    searchText: String,
    scope: CoroutineScope,
    context: Context,
    detailShown: Boolean,
    detailContent: @Composable () -> Unit,
    uiState: State<AppUiState>,
    playbackStateHolder: State<PlaybackState>,
    snackbarState: SnackbarHostState,
) {
    // Reading uiState.value and playbackStateHolder.value inside this composable subscribes it to
    // both states, so any change to either recomposes the current screen.
    when (screen) {
        // The share callback is null for other source types and when no server is selected. The
        // same check is repeated for Library, Favorites, Queue and Settings, so they must be
        // changed together.
        Screen.Home -> HomeScreen(
            isHomeVisible,
            uiState.value,
            playbackStateHolder.value,
            searchText,
            model::selectHomeSection,
            model::playSongs,
            model::refreshHome,
            model::playSongAt,
            model::shuffleLibrary,
            { onAlbumSelected(model, it) },
            { onPlaylistSelected(model, it) },
            { onGenreSelected(model, it) },
            { onShuffleAll(model) },
            { onSearchChanged(model, it) },
            model::playAlbum,
            model::playPlaylist,
            model::playNext,
            model::addToQueue,
            // Sharing is only offered for Navidrome servers
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) model::createPublicShare else null,
            model::addToPlaylist,
        )
        Screen.Library -> LibraryScreen(
            uiState.value,
            searchText,
            model::openAlbum,
            model::playSong,
            model::openPlaylist,
            model::openGenre,
            model::loadMoreAlbums,
            model::shuffleAlbum,
            model::shufflePlaylist,
            model::playGenre,
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) model::createPublicShare else null,
            model::addToPlaylist,
        )
        Screen.Favorites -> FavoritesScreen(
            uiState.value,
            searchText,
            model::openAlbum,
            model::playSong,
            model::openPlaylist,
            { onPlayFavorites(model) },
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) model::createPublicShare else null,
            model::toggleFavorite,
            model::addToPlaylist,
        )
        // The Player screen draws nothing in this switch.
        Screen.Player -> {}
        // Saving the queue as a playlist needs both a Navidrome server and a non-empty queue. With
        // no server selected the safe call yields null, which is not Navidrome, so the flag is
        // false.
        Screen.Queue -> QueueScreen(
            playbackStateHolder.value,
            model::removeFromQueue,
            model::skipToQueueItem,
            model::moveQueueItem,
            uiState.value.selectedServer?.type == SourceType.Navidrome &&
                playbackStateHolder.value.queue.isNotEmpty(),
            uiState.value.playlistSaving,
            model::setPlaylistName,
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) model::createPublicShare else null,
            { onQueueIndexSelected(model, snackbarState, scope, context, it) },
            { onSaveQueueAsPlaylist(model, snackbarState, scope, context) },
            model::addToPlaylist,
            model::clearQueue,
        )
        // The meta rating actions go straight to model.metaRatings rather than through the view
        // model's own methods.
        Screen.Sources -> SourcesScreen(
            uiState.value,
            model::selectServer,
            model::editServer,
            model::openAddServer,
            model::deleteServer,
            model::navigateBack,
            model.metaRatings::configure,
            model.metaRatings::disconnect,
            model.metaRatings::login,
        )
        // detailContent is drawn here only while detailShown is false; when it is true this branch
        // draws nothing.
        Screen.Detail -> if (!detailShown) detailContent()
        // The meta settings entry stays available while the filter is enabled even if meta is not
        // configured. It is null only when both are false.
        Screen.Settings -> SettingsScreen(
            { onOpenPlaybackSettings(model) },
            { onOpenSources(model) },
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) {
                { onOpenPublicShares(model) }
            } else null,
            if (uiState.value.meta.configured || uiState.value.meta.filterEnabled) {
                { onOpenMetaSettings(model) }
            } else null,
        )
        // Back here goes through onPublicSharesBack, not model::navigateBack as on the other
        // settings screens.
        Screen.PublicShares -> PublicSharesScreen(
            uiState.value,
            { onPublicSharesBack(model) },
            model::refreshPublicShares,
            { onPublicShareSelected(context, model, it) },
            model::deletePublicShare,
            model::editPublicShare,
        )
        Screen.PlaybackSettings -> PlaybackSettingsScreen(
            uiState.value.queueEndAction,
            model::setQueueEndAction,
            model::navigateBack,
        )
        Screen.MetaSettings -> MetaSettingsScreen(
            model::navigateBack,
            uiState.value.meta.filterEnabled,
            model.metaRatings::setFilterEnabled,
            uiState.value.meta.error,
        )
    }
}
