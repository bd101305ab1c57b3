package ru.brareren.muzloprovod.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.components.PlaylistNameDialog
import ru.brareren.muzloprovod.ui.components.PlaylistPickerDialog

@Composable
fun MuzloprovodContent(
    model: AppViewModel = viewModel()
) {
    val uiState = model.appUiState.collectAsStateWithLifecycle()
    val playbackState = model.playbackState.collectAsStateWithLifecycle()
    val context = androidx.compose.ui.platform.LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered per focus manager and keyboard controller, so the same lambda is handed down
    // across recompositions; clearFocus(true) drops focus even if the focused field would keep it.
    val dismissKeyboard = remember(focusManager, keyboardController) {
        {
            focusManager.clearFocus(true)
            keyboardController?.hide()
        }
    }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // One holder is shared by the scaffold and the lyrics overlay, so saved state for a screen
    // survives moving between them.
    val holder = androidx.compose.runtime.saveable.rememberSaveableStateHolder()

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // 720 dp and wider switches to the wide layout, measured from this box's own constraints.
        val isWide = maxWidth >= 720.dp
        val isPlayerScreen = appUiState(uiState).screen == Screen.Player
        // Lyrics count as an overlay only when all three hold; lyrics opened from anywhere else
        // render as an ordinary detail screen.
        val isLyricsOverlay = appUiState(uiState).screen == Screen.Detail &&
            appUiState(uiState).detailTarget is DetailTarget.Lyrics &&
            appUiState(uiState).detailOpenedFromPlayer
        // While the player or the lyrics overlay is up, the content underneath keeps showing
        // playerBackgroundScreen, so the screen left behind stays in place instead of being
        // swapped out.
        val screen = if (isPlayerScreen || isLyricsOverlay) {
            appUiState(uiState).playerBackgroundScreen
        } else {
            appUiState(uiState).screen
        }
        val currentSongId = playbackState(playbackState).currentSong?.id
        val songScreenContent: @Composable () -> Unit = {
            // Recreate the song screen when the track changes.
            androidx.compose.runtime.key(currentSongId) {
                SongScreen(
                    state = appUiState(uiState),
                    playbackState = playbackState(playbackState),
                    onQueryChange = model::updateQuery,
                    onSearch = model::refreshHome,
                    onToggleMode = model::toggleMode,
                    onImportText = model::importPlaylist,
                    onSelectDetailTarget = model::openDetail,
                    onSelectPlaybackSource = model::selectPlaybackSource,
                    onSelectTrack = model::selectTrack,
                    onSelectArtist = model::openArtist,
                    onTogglePlayback = model::togglePlayback,
                    onToggleFavorite = model::toggleFavorite,
                    onAddFavoriteToPlaylist = model::openPlaylistPicker,
                    onSeek = model::seekTo,
                    onPlaybackModeChange = model::changePlaybackMode,
                    onPlaybackQueueChange = model::changePlaybackQueue,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets.systemBars.union(WindowInsets.displayCutout),
            snackbarHost = { snackbarHostContent(snackbarHostState) }
        ) { padding ->
            scaffoldContent(isWide = isWide,
                screen = screen,
                model = model,
                holder = holder,
                uiState = uiState,
                currentSongId = currentSongId,
                scope = scope,
                context = context,
                isLyricsOverlay = isLyricsOverlay,
                songContent = songScreenContent,
                playbackState = playbackState,
                snackbarHostState = snackbarHostState,
                isPlayerScreen = isPlayerScreen,
                onDismissKeyboard = dismissKeyboard,
                padding = padding)
        }
        AnimatedVisibility(
            visible = (isPlayerScreen || isLyricsOverlay) && playbackState(playbackState).currentSong != null,
            modifier = Modifier.fillMaxSize(),
            enter = slideInVertically(
                animationSpec = tween(220),
                initialOffsetY = ::slideInOffset
            ) + fadeIn(animationSpec = tween(180)),
            exit = slideOutVertically(
                animationSpec = tween(240),
                targetOffsetY = ::slideOutOffset
            ) + fadeOut(animationSpec = tween(180)),
            label = "playerTransition"
        ) {
            playerTransitionContent(playbackState, model, isWide, isPlayerScreen, uiState, this)
        }

        // Composed after the player, so within this box the lyrics surface is drawn over the
        // player rather than under it.
        if (isLyricsOverlay) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                detailContent(holder, uiState, songScreenContent)
            }
        }

        // Both playlist dialogs exist only while a target song is set; clearing it removes
        // whichever one is open.
        appUiState(uiState).playlistTargetSong?.let { target ->
            // Dialog state starts over whenever the target song changes.
            val playlistNameDialogVisible = remember(target.id) {
                mutableStateOf(false)
            }
            val newPlaylistName = remember(target.id) {
                mutableStateOf("")
            }
            if (isNameDialogVisible(playlistNameDialogVisible)) {
                PlaylistNameDialog(
                    title = stringResource(R.string.create_playlist),
                    name = playlistNameInput(newPlaylistName),
                    loading = appUiState(uiState).playlistMutationInProgress,
                    onNameChange = { onPlaylistNameChanged(newPlaylistName, it) },
                    onCreate = { createPlaylist(model, newPlaylistName) },
                    onDismiss = { hideNameDialog(playlistNameDialogVisible) }
                )
            } else {
                PlaylistPickerDialog(
                    playlists = appUiState(uiState).playlists,
                    loading = appUiState(uiState).playlistsLoading,
                    error = appUiState(uiState).playlistsError,
                    mutationInProgress = appUiState(uiState).playlistMutationInProgress,
                    onDismiss = model::closePlaylistPicker,
                    onSelect = model::addTargetSongToPlaylist,
                    onCreate = { showNameDialog(newPlaylistName, playlistNameDialogVisible) }
                )
            }
        }

    }
}

@Composable
private fun GlobalErrorBanner(
    error: String,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
        shape = RoundedCornerShape(24.dp)
    ) {
        Text(
            text = error,
            modifier = Modifier.padding(14.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Enters from a sixth of the height below its final spot, e.g. 1200 px high starts 200 px down;
 * integer division truncates, so 1000 px gives 166.
 */
private fun slideInOffset(fullHeight: Int): Int = fullHeight / 6

/**
 * Exits upward by the same sixth (1200 px ends at -200), opposite to the entry direction.
 */
private fun slideOutOffset(fullHeight: Int): Int = -(fullHeight / 6)

/**
 * These helpers read .value during composition, so every caller recomposes when the state changes.
 */
private fun appUiState(state: State<AppUiState>): AppUiState = state.value

private fun playbackState(state: State<PlaybackState>): PlaybackState = state.value

private fun isNameDialogVisible(state: MutableState<Boolean>): Boolean = state.value

/**
 * The name is cleared before the dialog opens, so text from an earlier attempt never shows again.
 */
private fun showNameDialog(nameState: MutableState<String>, dialogState: MutableState<Boolean>) {
    nameState.value = ""
    dialogState.value = true
}

private fun hideNameDialog(state: MutableState<Boolean>) {
    state.value = false
}

private fun playlistNameInput(state: MutableState<String>): String = state.value

private fun onPlaylistNameChanged(state: MutableState<String>, value: String) {
    state.value = value
}

private fun createPlaylist(model: AppViewModel, nameState: MutableState<String>) {
    // The name is read before it is cleared; the other order would send an empty name.
    model.createPlaylistAndAddTarget(nameState.value)
    nameState.value = ""
}
