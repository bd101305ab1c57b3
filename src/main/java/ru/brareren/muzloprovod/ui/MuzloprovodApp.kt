@file:JvmName("MuzloprovodAppKt")

package ru.brareren.muzloprovod.ui

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.components.LocalManualRatings
import ru.brareren.muzloprovod.ui.components.ManualRatingDialog
import ru.brareren.muzloprovod.ui.components.MiniPlayer
import ru.brareren.muzloprovod.ui.components.PlaylistNameDialog
import ru.brareren.muzloprovod.ui.components.PlaylistPickerDialog
import ru.brareren.muzloprovod.ui.components.RatingActions
import ru.brareren.muzloprovod.ui.components.ShareLifetimeDialog
import ru.brareren.muzloprovod.ui.screens.DetailScreen
import ru.brareren.muzloprovod.ui.screens.FavoritesScreen
import ru.brareren.muzloprovod.ui.screens.HomeScreen
import ru.brareren.muzloprovod.ui.screens.LibraryScreen
import ru.brareren.muzloprovod.ui.screens.MetaSettingsScreen
import ru.brareren.muzloprovod.ui.screens.PlaybackSettingsScreen
import ru.brareren.muzloprovod.ui.screens.PlayerScreen
import ru.brareren.muzloprovod.ui.screens.PublicSharesScreen
import ru.brareren.muzloprovod.ui.screens.QueueScreen
import ru.brareren.muzloprovod.ui.screens.SettingsScreen
import ru.brareren.muzloprovod.ui.screens.SourcesScreen

// Pairs each screen with its label resource and its icon.
private val navigation = listOf(
    NavItem(Screen.Home, R.string.nav_home, Icons.Default.Home),
    NavItem(Screen.Library, R.string.nav_library, Icons.Default.LibraryMusic),
    NavItem(Screen.Favorites, R.string.nav_favorites, Icons.Default.Favorite),
    NavItem(Screen.Queue, R.string.nav_queue, Icons.AutoMirrored.Filled.QueueMusic),
    NavItem(Screen.Settings, R.string.nav_settings, Icons.Default.Settings)
)

@Composable
fun MuzloprovodApp(
    model: AppViewModel = viewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val shareInProgress = remember { mutableStateOf(false) }
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Registers the observer again whenever the lifecycle owner or the model changes.
    DisposableEffect(lifecycleOwner, model) {
        observeOwner(lifecycleOwner, model, this)
    }
    val currentAccount = uiState.value.selectedServer?.let(ServerProfile::accountKey)
    // Keyed on the account and metadata base URL, so switching either one drops any song whose
    // rating was pending.
    val ratingSong: MutableState<Song?> = remember(currentAccount, uiState.value.meta.baseUrl) { mutableStateOf(null) }
    // Manual ratings are only offered when metadata is configured for the selected Navidrome account.
    val ratings = if (
        uiState.value.meta.configured &&
        uiState.value.selectedServer?.type == SourceType.Navidrome &&
        uiState.value.meta.account == uiState.value.selectedServer?.let(ServerProfile::accountKey)
    ) {
        RatingActions(
            uiState.value.meta,
            uiState.value.selectedServer!!.accountKey(),
            model.metaRatings::visible,
            { song, rating, onDone -> rateSong(model, uiState, song, rating, onDone) },
            model.metaRatings::check,
            { song -> ratingSong.value = song }
        )
    } else {
        null
    }
    // Keyed on the selected server id, so changing server discards a share still waiting for a
    // lifetime choice.
    val pendingShare = remember(uiState.value.selectedServerId) { mutableStateOf<Song?>(null) }
    val pendingCollectionShare = remember(uiState.value.selectedServerId) { mutableStateOf<ShareRequest?>(null) }
    val share = { song: Song, lifetime: ShareLifetime? -> shareSong(scope, shareInProgress, model, context, song, lifetime) }
    val shareTrack = { song: Song -> requestTrackShare(share, uiState, pendingShare, song) }
    val shareCollection = { request: ShareRequest -> requestCollectionShare(pendingCollectionShare, request) }
    CompositionLocalProvider(
        LocalManualRatings provides ratings,
        LocalTrackSharing provides if (shareInProgress.value) null else shareTrack,
        LocalCollectionSharing provides if (
            !shareInProgress.value && uiState.value.selectedServer?.type == SourceType.Navidrome
        ) {
            shareCollection
        } else {
            null
        }
    ) {
        AppContent(model, ratingSong, ratings)
    }
    pendingShare.value?.let { song -> ShareLifetimeDialog(song, { confirmShare(share, song, pendingShare, it) }, { pendingShare.value = null }) }
    pendingCollectionShare.value?.let { request ->
        ShareLifetimeDialog(request.title, { lifetime -> startCollectionShare(scope, pendingCollectionShare, shareInProgress, model, request, context, lifetime) }, { pendingCollectionShare.value = null })
    }
}

// Meta ratings are only refreshed while the app is at least started.
private fun observeOwner(lifecycleOwner: LifecycleOwner, model: AppViewModel, scope: DisposableEffectScope): DisposableEffectResult {
        // The event itself is ignored, and each event re-reads the current state, so the result
        // tracks STARTED or above.
        val observer = LifecycleEventObserver { _, _ ->
            model.metaRatings.setActive(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        model.metaRatings.setActive(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            // Refreshing stops when this composable leaves composition, even if the lifecycle is
            // still started.
        return ObserverDisposable(lifecycleOwner, observer, model)
}

// The set lambda reads uiState when called, not when built.
private fun rateSong(model: AppViewModel, uiState: State<AppUiState>, song: Song, rating: ManualRating, complete: (Boolean) -> Unit) {
                model.metaRatings.set(uiState.value.selectedServer!!.accountKey(), song, rating, complete)
}

    // Ignored while another share is still running.
private fun shareSong(
    scope: CoroutineScope,
    shareInProgress: MutableState<Boolean>,
    model: AppViewModel,
    context: Context,
    song: Song,
    lifetime: ShareLifetime?,
) {
        if (!shareInProgress.value) {
            shareInProgress.value = true
            scope.launch {
                shareTrack(model, song, lifetime, context, shareInProgress)
            }
        }
}

    // Local sources are shared directly; server sources ask for a link lifetime first.
private fun requestTrackShare(
    sendShare: (Song, ShareLifetime?) -> Unit,
    uiState: State<AppUiState>,
    pendingShareSong: MutableState<Song?>,
    song: Song,
) {
        if (uiState.value.selectedServer?.type == SourceType.Local) {
            sendShare(song, null)
        } else {
            pendingShareSong.value = song
        }
}

private fun requestCollectionShare(pendingShareRequest: MutableState<ShareRequest?>, request: ShareRequest) {
    pendingShareRequest.value = request
}

private fun confirmShare(
    sendShare: (Song, ShareLifetime?) -> Unit,
    song: Song,
    pendingShareSong: MutableState<Song?>,
    lifetime: ShareLifetime,
) {
                pendingShareSong.value = null
                sendShare(song, lifetime)
}

private fun startCollectionShare(
    scope: CoroutineScope,
    pendingShareRequest: MutableState<ShareRequest?>,
    shareInProgress: MutableState<Boolean>,
    model: AppViewModel,
    request: ShareRequest,
    context: Context,
    lifetime: ShareLifetime,
) {
                pendingShareRequest.value = null
                shareInProgress.value = true
                scope.launch {
                    // A failure is reported by the model; the flag is cleared either way.
                    shareCollection(model, request, lifetime, context, shareInProgress)
                }
}

// Top-level composable: collects the app's UI and playback state, shows snackbars for
// action and playback messages, handles system back, and shows a spinner while initializing.
@Composable
private fun AppContent(model: AppViewModel, ratingSong: MutableState<Song?>, ratings: RatingActions?) {
    val uiState by model.uiState.collectAsStateWithLifecycle()
    val playbackState by model.playbackState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val localStateHolder = rememberSaveableStateHolder()
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val clearFocus = {
        focusManager.clearFocus()
        keyboardController?.hide()
    }

    LaunchedEffect(uiState.screen) {
        if (uiState.screen == Screen.Player) clearFocus()
    }
    LaunchedEffect(uiState.actionError) {
        uiState.actionError?.let {
            snackbarHostState.showSnackbar(it)
            // The error is cleared only after showSnackbar returns, when the snackbar is dismissed
            // or times out. Clearing it lets an identical error show again later, because the key
            // changes to null and back.
            model.dismissActionError()
        }
    }
    LaunchedEffect(uiState.actionMessage) {
        uiState.actionMessage?.let {
            snackbarHostState.showSnackbar(it)
            model.dismissActionMessage()
        }
    }
    LaunchedEffect(playbackState.errorMessage) {
        // This message is never cleared here, so the same text repeated in a row does not show a
        // second snackbar.
        playbackState.errorMessage?.let { snackbarHostState.showSnackbar(it) }
    }
    // Outside Home and Player, system back is passed to the view model.
    BackHandler(enabled = uiState.screen != Screen.Home && uiState.screen != Screen.Player) {
        model.back()
    }

    if (uiState.initializing) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center
        ) { CircularProgressIndicator() }
        // While initializing, only the spinner is drawn and none of the layout below runs.
        return
    }

    MuzloprovodContent(model, snackbarHostState)

        // The dialog is shown only while both a song and rating actions exist.
        ratingSong.value?.let { song ->
            ratings?.let { actions ->
                ManualRatingDialog(
                    track = song,
                    actions = actions,
                    onDismiss = { ratingSong.value = null }
                )
            }
        }
}

@Composable
private fun MuzloprovodContent(
    model: AppViewModel,
    snackbarHostState: SnackbarHostState,
) {
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val playbackState = model.playbackState.collectAsStateWithLifecycle()
    val context = androidx.compose.ui.platform.LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Remembered per focus manager and keyboard controller, so the same lambda is handed down
    // across recompositions; clearFocus(true) drops focus even if the focused field would keep it.
    val dismissKeyboard: () -> Unit = remember(focusManager, keyboardController) {
        {
            focusManager.clearFocus(true)
            keyboardController?.hide()
        }
    }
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
                DetailContent(model, uiState, playbackState)
            }
        }
        Scaffold(
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets.systemBars.union(WindowInsets.displayCutout),
            snackbarHost = { SnackbarHostContent(snackbarHostState) }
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
            playbackState(playbackState).currentSong?.let { song ->
                PlayerScreenContent(model, song, !isWide, isWide, appUiState(uiState), playbackState(playbackState))
            }
        }

        // Composed after the player, so within this box the lyrics surface is drawn over the
        // player rather than under it.
        if (isLyricsOverlay) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background
            ) {
                LyricsContainer(holder, appUiState(uiState), songScreenContent)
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
                    onDismiss = model::dismissPlaylistPicker,
                    onSelect = model::addSelectedSongToPlaylist,
                    onCreate = { showNameDialog(newPlaylistName, playlistNameDialogVisible) }
                )
            }
        }

    }
}

// The screen area of the scaffold: the rail on wide screens, the current screen, the mini player
// and the bottom bar.
@Composable
private fun scaffoldContent(
    isWide: Boolean,
    screen: Screen,
    model: AppViewModel,
    holder: SaveableStateHolder,
    uiState: State<AppUiState>,
    currentSongId: String?,
    scope: CoroutineScope,
    context: Context,
    isLyricsOverlay: Boolean,
    songContent: @Composable () -> Unit,
    playbackState: State<PlaybackState>,
    snackbarHostState: SnackbarHostState,
    isPlayerScreen: Boolean,
    onDismissKeyboard: () -> Unit,
    padding: PaddingValues,
) {
    val title = uiState.value.selectedServer?.name ?: stringResource(R.string.app_name)
    MuzloprovodContentBody(isWide, screen, model, padding) { target ->
        AnimatedScreenContent(
            holder, model, uiState, playbackState, target, isWide, isLyricsOverlay, isPlayerScreen, title, songContent,
            { openPlayer(onDismissKeyboard, model) }, snackbarHostState, context, scope,
        )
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
    model.createPlaylistForSelectedSong(nameState.value)
    nameState.value = ""
}

// Padded row with the optional navigation rail and the animated screen area.
@Composable
private fun MuzloprovodContentBody(
    showRail: Boolean,
    screen: Screen,
    model: AppViewModel,
    padding: PaddingValues,
    content: @Composable AnimatedContentScope.(Screen) -> Unit,
) {
    // Consuming the insets that padding already applied keeps descendants from padding for the
    // same system bars again.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .consumeWindowInsets(padding)
    ) {
        if (showRail) {
            // Remembered per model so the rail gets one callback instance instead of a new one on
            // every recomposition.
            AppRail(screen, remember(model) { model::navigate })
        }
        // Takes the width left beside the rail, or the full row when the rail is hidden.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
        ) {
            AnimatedContent(
                targetState = screen,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = remember { { screenTransitionSpec() } },
                label = "screenTransition",
                content = content,
            )
        }
    }
}

/**
 * Both fades start together; the old screen is gone after 120 ms, while the new one finishes at
 * 180 ms.
 */
private fun screenTransitionSpec(): ContentTransform =
    fadeIn(tween(180)) togetherWith fadeOut(tween(120))

/**
 * Body of one animated screen: the screen itself on top, the mini player and the bottom bar below it.
 */
@Composable
private fun AnimatedContentScope.AnimatedScreenContent(
    saveableStateHolder: SaveableStateHolder,
    model: AppViewModel,
    state: State<AppUiState>,
    playbackState: State<PlaybackState>,
    screen: Screen,
    isWide: Boolean,
    hideMiniPlayer: Boolean,
    playerExpanded: Boolean,
    title: String,
    content: @Composable () -> Unit,
    onOpenPlayer: () -> Unit,
    snackbarHostState: SnackbarHostState,
    context: Context,
    scope: CoroutineScope,
) {
    // Stays 0 until the bottom column is first measured, so on the first frame the full keyboard
    // inset is applied.
    var bottomBarHeight by remember { mutableStateOf(0) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                // Pad for the keyboard, minus the height already taken by the bottom column.
                .windowInsetsPadding(WindowInsets.ime.exclude(WindowInsets(bottom = bottomBarHeight))),
            contentAlignment = Alignment.TopStart,
        ) {
            val selectedServerId = state.value.selectedServerId
            // Only the Detail screen adds its target to the key, so each detail target keeps its
            // own saved state.
            val detailKey = if (screen == Screen.Detail) state.value.detailTarget?.scrollKey().orEmpty() else ""
            // Saved state is kept separately per server, screen and detail target.
            val stateKey = "$selectedServerId:${screen.name}:$detailKey"
            saveableStateHolder.SaveableStateProvider(stateKey) {
                ScreenContent(screen, model, screen == Screen.Home, title, scope, context, hideMiniPlayer, content, state, playbackState, snackbarHostState)
            }
        }
        // Its measured height feeds bottomBarHeight, so the keyboard padding above follows the
        // mini player and bottom bar as they appear or disappear.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onSizeChanged { size -> bottomBarHeight = size.height },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The mini player is hidden while the full player is expanded or when hideMiniPlayer
            // is set, and also when no song is current.
            if (!playerExpanded && !hideMiniPlayer) {
                val song = playbackState.value.currentSong
                if (song != null) {
                    val artUrl = model.coverArtUrl(song)
                    // The fields passed to MiniPlayer all come from this one snapshot, so they
                    // match each other.
                    val playbackSnapshot = playbackState.value
                    // The mini player counts as playing when either flag is set.
                    val isPlaying = playbackSnapshot.isPlaying || playbackSnapshot.contentFilterPlayRequested
                    // Remember the callbacks so MiniPlayer gets the same instances across recompositions.
                    val onClick = remember(onOpenPlayer, model) {
                        {
                            // The player is opened before the current track's detail is requested.
                            onOpenPlayer()
                        }
                    }
                    // Method references are remembered per model, so MiniPlayer gets the same
                    // instances across recompositions.
                    val onPrevious = remember(model) { model::previous }
                    val onNext = remember(model) { model::next }
                    val onStop = remember(model) { model::clearQueue }
                    val onToggle = remember(model) { model::togglePlayback }
                    MiniPlayer(
                        song = song,
                        coverUrl = artUrl,
                        positionMs = playbackSnapshot.positionMs,
                        durationMs = playbackSnapshot.durationMs,
                        isPlaying = isPlaying,
                        isReconnecting = playbackSnapshot.isReconnecting,
                        canPrevious = playbackSnapshot.canPrevious,
                        canNext = playbackSnapshot.canNext,
                        onClick = onClick,
                        onPrevious = onPrevious,
                        onNext = onNext,
                        onStop = onStop,
                        onToggle = onToggle,
                    )
                }
            }
            // The bottom bar is left out on wide layouts (they show the rail) and on Detail.
            if (!isWide && screen != Screen.Detail) {
                AppBottomBar(screen, remember(model) { model::navigate })
            }
        }
    }
}

@Composable
private fun PlayerScreenContent(
    model: AppViewModel,
    song: Song,
    compact: Boolean,
    isLandscape: Boolean,
    uiState: AppUiState,
    playback: PlaybackState,
) {
    PlayerScreen(
        wide = isLandscape && !compact,
        active = uiState.screen == Screen.Player,
        song = song,
        serverName = uiState.selectedServer?.name ?: stringResource(R.string.default_server_name),
        localSource = uiState.selectedServer?.type == SourceType.Local,
        // Lyrics status only applies when it was loaded for this account and song
        lyricsStatus = if (uiState.playerLyricsKey == (playback.accountKey to song.id)) {
            // A key mismatch, such as a song skipped before its lyrics load, falls back to
            // Unknown.
            uiState.playerLyricsStatus
        } else {
            LyricsStatus.Unknown
        },
        playback = playback,
        coverArtUrl = model.coverArtUrl(song),
        onCollapse = CollapsePlayerRef(model),
        onTogglePlayback = TogglePlaybackRef(model),
        onLike = ToggleLikeRef(model),
        onQueue = { model.navigate(Screen.Queue) },
        onShuffle = ToggleQueueShuffle(model),
        onRepeat = CycleRepeat(model),
        onPrevious = model::previous,
        onNext = model::next,
        onSeek = SeekTo(model),
        onVolume = model::setVolume,
        onDetail = OpenDetailRef(model),
        onCheckLyrics = CheckCurrentLyricsRef(model),
        // Only offered for Navidrome servers
        onAddToPlaylist = if (uiState.selectedServer?.type == SourceType.Navidrome) {
            { model.choosePlaylistFor(song) }
        } else {
            null
        },
        onStartRadio = { model.startRadio(song) },
        onReplayGain = SetReplayGainRef(model),
        onRetryContentRatings = RetryContentRatingsRef(model),
    )
}

@Composable
private fun LyricsContainer(
    saveableStateHolder: SaveableStateHolder,
    uiState: AppUiState,
    content: @Composable () -> Unit,
) {
    Box(Modifier.fillMaxSize().safeDrawingPadding()) {
        // The key combines server id and detail target, so saved state such as scroll position is
        // kept per server and per target. With no target, the string ends in "null", so all
        // targetless views on one server share a single saved state.
        saveableStateHolder.SaveableStateProvider(
            key =
                "lyrics:${uiState.selectedServerId}:" +
                    uiState.detailTarget?.scrollKey(),
        ) {
            content()
        }
    }
}

private data class SearchState(
    val visible: Boolean,
    val query: String,
    val onVisibleChange: (Boolean) -> Unit,
    val onQueryChange: (String) -> Unit,
)

@Composable
private fun rememberSearchState(): SearchState {
    /**
     * Plain remember, not rememberSaveable, so visibility and query reset on configuration change
     * or when this leaves composition.
     */
    val visible = remember { mutableStateOf(false) }
    val query = remember { mutableStateOf("") }
    /**
     * Reading .value here makes the caller recompose on change; the lambdas write back to the
     * remembered states.
     */
    return SearchState(
        visible = visible.value,
        query = query.value,
        onVisibleChange = { visible.value = it },
        onQueryChange = { query.value = it },
    )
}

/**
 * The kind prefix keeps keys distinct when an album, artist or playlist share the same id.
 */
private fun DetailTarget.scrollKey(): String = when (this) {
    is DetailTarget.Album -> "album:$id"
    is DetailTarget.Artist -> "artist:$id"
    is DetailTarget.Lyrics -> "lyrics:${song.id}"
    is DetailTarget.Folder -> "folder:$path"
    is DetailTarget.Playlist -> "playlist:$id"
    // Genres carries no data, so it is matched by equality and always gets the same key.
    DetailTarget.Genres -> "genres"
    is DetailTarget.Genre -> "genre:$name"
}

// These screens are highlighted under the Settings navigation item.
private fun Screen.navigationScreen(): Screen = when (this) {
    Screen.PlaybackSettings, Screen.PublicShares, Screen.Sources, Screen.MetaSettings -> Screen.Settings
    else -> this
}

@Composable
private fun AppBottomBar(
    screen: Screen,
    onSelect: (Screen) -> Unit
) {
    // With zero insets the bar adds no system bar padding of its own.
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.background,
        tonalElevation = 0.dp,
        windowInsets = WindowInsets(0)
    ) {
        // Queue has a navigation entry but never gets a bottom bar item.
        navigation.filter { it.screen != Screen.Queue }.forEach { item ->
            val label = stringResource(item.titleRes)
            // Compares the mapped screen, so a screen folded under Settings still marks the
            // Settings item as selected.
            NavigationBarItem(
                selected = screen.navigationScreen() == item.screen,
                onClick = { onSelect(item.screen) },
                icon = { Icon(item.icon, contentDescription = label) },
                label = { Text(label, softWrap = false, maxLines = 1) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

@Composable
private fun AppRail(
    screen: Screen,
    onSelect: (Screen) -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxHeight()
            .width(140.dp)
            .background(MaterialTheme.colorScheme.background)
            .padding(vertical = 4.dp)
    ) {
        // Passes this scope so the rail content can read the rail's own constraints.
        AppRailContent(screen, onSelect)
    }
}

@Composable
private fun BoxWithConstraintsScope.AppRailContent(
    screen: Screen,
    onScreenSelected: (Screen) -> Unit
) {
    // Each item is capped at 82dp but shrinks so that all navigation items fit the rail's height.
    // For example, 420dp shared by 6 items gives 70dp each.
    val itemHeight = minOf(82.dp, maxHeight / navigation.size)
    // The icon takes 40% of the item height, capped at 26dp. A 50dp item gets a 20dp icon.
    val iconSize = minOf(26.dp, itemHeight * 0.40f)
    // Below 64dp the gap and padding are halved so the label keeps room.
    val iconLabelGap = if (itemHeight >= 64.dp) 4.dp else 2.dp
    val itemVerticalPadding = if (itemHeight >= 64.dp) 6.dp else 3.dp
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        navigation.forEach { item ->
            val title = stringResource(item.titleRes)
            // Highlighting compares screen.navigationScreen() with the item's screen, not screen
            // itself.
            val selected = screen.navigationScreen() == item.screen
            Column(
                modifier = Modifier
                    .width(132.dp)
                    .height(itemHeight)
                    .clip(MaterialTheme.shapes.extraLarge)
                    .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent)
                    .clickable { onScreenSelected(item.screen) }
                    .padding(horizontal = 4.dp, vertical = itemVerticalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = title,
                    modifier = Modifier.size(iconSize)
                )
                Spacer(Modifier.height(iconLabelGap))
                FittedRailLabel(
                    title = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                )
            }
        }
    }
}

// Shrinks the single-line 13sp label so it fits the available box.
@Composable
private fun FittedRailLabel(
    title: String,
    modifier: Modifier = Modifier
) {
    val measurer = rememberTextMeasurer()
    val baseStyle = TextStyle(fontSize = 13.sp)
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        // This measures the label at full 13sp as one unwrapped line, which is the baseline for
        // scaling.
        val baseSize = measurer.measure(title, baseStyle, softWrap = false, maxLines = 1).size
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }
        // The scale is never above 1, so text only shrinks. coerceAtLeast(1) avoids dividing by
        // zero for an empty title. For example, a 120px label in a 90px box gives 0.75, which is
        // 9.75sp.
        val scale = min(
            1f,
            min(
                widthPx / baseSize.width.coerceAtLeast(1),
                heightPx / baseSize.height.coerceAtLeast(1)
            )
        )
        Text(
            text = title,
            style = baseStyle.copy(fontSize = 13.sp * scale),
            textAlign = TextAlign.Center,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Album, artist, genre and folder taps all go through openDetail, with the DetailTarget built
 * here.
 */
@Composable
fun DetailContent(
    model: AppViewModel,
    uiState: State<AppUiState>,
    playbackState: State<PlaybackState>
) {
    // Both State values are read inside this composable, so any change to the UI or playback state
    // recomposes it and passes DetailScreen fresh snapshots. The share check below is re-evaluated
    // at the same time.
    DetailScreen(
        state = uiState.value,
        playback = playbackState.value,
        activeSongId = playbackState.value.currentSong?.id,
        coverArtUrl = CoverArtUrlOfSong(model).let { url -> { song: Song -> url(song).orEmpty() } },
        albumCoverArtUrl = { id -> model.coverArtUrl(id).orEmpty() },
        onBack = BackFromDetail(model),
        onSong = PlaySongFunction(model),
        onFavorite = ToggleFavorite(model),
        onAlbum = { album ->
            model.openDetail(album.detailTarget())
        },
        onArtist = { artist ->
            model.openDetail(
                DetailTarget.Artist(
                    id = artist.id,
                    name = artist.name
                )
            )
        },
        onPlayAlbum = { model.playAlbum() },
        onShuffleAlbum = { model.playAlbum(shuffled = true) },
        onPlayArtist = { model.playArtistAll() },
        onShuffleArtist = { model.playArtistAll(shuffled = true) },
        onGenre = { genre ->
            model.openDetail(DetailTarget.Genre(genre.name))
        },
        onFolder = { path ->
            model.openDetail(DetailTarget.Folder(path))
        },
        onRetry = RetryDetailFunction(model),
        onPlayNext = PlayNext(model),
        onAddToQueue = AddToQueue(model),
        // Only offered when the selected server is a Navidrome server
        onAddToPlaylist = if (uiState.value.selectedServer?.type == SourceType.Navidrome) {
            ChoosePlaylistFor(model)
        } else {
            // Every other source type gets a null callback, and so does the case where no
            // server is selected.
            null
        },
        onRemovePlaylistTrack = RemovePlaylistTrack(model),
        onReorderPlaylist = ReorderPlaylistTracks(model),
        onRenamePlaylist = RenamePlaylist(model),
        onDeletePlaylist = DeletePlaylist(model),
        onStartRadio = StartRadio(model),
        onRateAlbum = RateAlbum(model),
        onLoadArtistRatingTracks = LoadArtistRatingTracks(model),
        onRateArtist = RateArtist(model),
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

// The screen switch: it remembers the callbacks for the current screen and calls that screen's
// composable.
@Composable
fun ScreenContent(
    screen: Screen,
    model: AppViewModel,
    isHomeVisible: Boolean,
    title: String,
    scope: CoroutineScope,
    context: Context,
    detailShown: Boolean,
    detailContent: @Composable () -> Unit,
    uiState: State<AppUiState>,
    playbackState: State<PlaybackState>,
    snackbarState: SnackbarHostState,
) {
    // Reading uiState.value and playbackState.value inside this composable subscribes it to
    // both states, so any change to either recomposes the current screen.
    when (screen) {
        // The share callback is null for other source types and when no server is selected. The
        // same check is repeated for Library, Favorites, Queue and Settings, so they must be
        // changed together.
        Screen.Home -> HomeScreen(
            isHomeVisible,
            uiState.value,
            playbackState.value,
            title,
            model::selectHomeSection,
            model::playSongs,
            model::refreshHome,
            model::playSongAt,
            { model.playMix(uiState.value.mixMode) },
            { openAlbumDetail(model, it) },
            { openPlaylistDetail(model, it) },
            { openGenreDetail(model, it) },
            model::shuffleLibrary,
            // Home shows only tracks, so another Library tab is set back to Tracks before the search.
            { query ->
                if (uiState.value.libraryTab != LibraryTab.Tracks) SelectLibraryTab(model)(LibraryTab.Tracks)
                SearchMusic(model)(query)
            },
            model::playAlbum,
            model::playPlaylist,
            model::playNext,
            model::addToQueue,
            // Sharing is only offered for Navidrome servers
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) LocalTrackSharing.current else null,
            model::choosePlaylistFor,
            ResumePlayback(model),
        )
        Screen.Library -> LibraryScreen(
            uiState.value,
            title,
            { openAlbumDetail(model, it) },
            model::play,
            { openPlaylistDetail(model, it) },
            { openGenreDetail(model, it) },
            model::loadMoreAlbums,
            model::shuffleAlbum,
            model::shufflePlaylist,
            model::playGenre,
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) LocalTrackSharing.current else null,
            model::choosePlaylistFor,
            SelectLibraryTab(model),
            { model.openDetail(DetailTarget.Artist(it.id, it.name)) },
            { openFolderDetail(model, it) },
        )
        Screen.Favorites -> FavoritesScreen(
            uiState.value,
            title,
            { openAlbumDetail(model, it) },
            model::play,
            { openPlaylistDetail(model, it) },
            { model.playSongs(uiState.value.favorites) },
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) LocalTrackSharing.current else null,
            model::toggleFavorite,
            model::choosePlaylistFor,
            ReorderFavorites(model),
        )
        // The Player screen draws nothing in this switch.
        Screen.Player -> {}
        // Saving the queue as a playlist needs both a Navidrome server and a non-empty queue. With
        // no server selected the safe call yields null, which is not Navidrome, so the flag is
        // false.
        Screen.Queue -> QueueScreen(
            playbackState.value,
            model::removeFromQueue,
            model::skipToQueueItem,
            model::moveQueueItem,
            uiState.value.selectedServer?.type == SourceType.Navidrome &&
                playbackState.value.queue.isNotEmpty(),
            uiState.value.playlistSaving,
            model::saveQueueAsPlaylist,
            model::playNext,
            model::addToQueue,
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) LocalTrackSharing.current else null,
            { onRemoveQueueItem(model, snackbarState, scope, context, it) },
            { onClearQueue(model, snackbarState, scope, context) },
            model::choosePlaylistFor,
            model::clearQueue,
        )
        // The meta rating actions go straight to model.metaRatings rather than through the view
        // model's own methods.
        Screen.Sources -> SourcesScreen(
            uiState.value,
            SelectServerAction(model),
            ConnectAction(model),
            model::dismissConnectionError,
            DeleteSourceAction(model),
            model::back,
            SaveMetaConnectionAction(model.metaRatings),
            DisconnectAction(model.metaRatings),
            RegisterSourceAction(model.metaRatings),
        )
        // detailContent is drawn here only while detailShown is false; when it is true this branch
        // draws nothing.
        Screen.Detail -> if (!detailShown) detailContent()
        // The meta settings entry stays available while the filter is enabled even if meta is not
        // configured. It is null only when both are false.
        Screen.Settings -> SettingsScreen(
            { openSources(model) },
            { openPlaybackSettings(model) },
            if (uiState.value.selectedServer?.type == SourceType.Navidrome) {
                { openPublicShares(model) }
            } else null,
            if (uiState.value.meta.configured || uiState.value.meta.filterEnabled) {
                { openMetaSettings(model) }
            } else null,
        )
        // Back here goes through BackAction, not model::back as on the other
        // settings screens.
        Screen.PublicShares -> PublicSharesScreen(
            uiState.value,
            BackAction(model),
            RefreshPublicSharesRef(model),
            { openShare(context, model, it) },
            RevokePublicShareRef(model),
            ExtendPublicShareRef(model),
        )
        Screen.PlaybackSettings -> PlaybackSettingsScreen(
            uiState.value.queueEndAction,
            SetQueueEndActionRef(model),
            model::back,
        )
        Screen.MetaSettings -> MetaSettingsScreen(
            model::back,
            uiState.value.meta.filterEnabled,
            SetFilterEnabledRef(model.metaRatings),
            uiState.value.meta.error,
        )
    }
}

internal fun openAlbumDetail(model: AppViewModel, album: Album) = model.openDetail(album.detailTarget())

internal fun openPlaylistDetail(model: AppViewModel, playlist: Playlist) =
    model.openDetail(DetailTarget.Playlist(playlist.id, playlist.name))

internal fun openGenreDetail(model: AppViewModel, genre: Genre) =
    model.openDetail(DetailTarget.Genre(genre.name))

internal fun openGenresList(model: AppViewModel) = model.openDetail(DetailTarget.Genres)

internal fun openFolderDetail(model: AppViewModel, folder: String) =
    model.openDetail(DetailTarget.Folder(folder))

internal fun refreshFavorites(model: AppViewModel) = model.refreshFavorites(true)

private fun onClearQueue(
    model: AppViewModel,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    context: Context,
) {
    // A null result means nothing was cleared, so no undo prompt is shown.
    val undo = model.clearQueueWithUndo() ?: return
    // Dismissing the visible snackbar first lets the new undo prompt show at once instead of
    // queuing behind it, since SnackbarHostState shows one snackbar at a time.
    snackbarHostState.currentSnackbarData?.dismiss()
    scope.launch {
        showQueueClearedSnackbar(snackbarHostState, context, undo)
    }
}

private fun onRemoveQueueItem(
    model: AppViewModel,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    context: Context,
    index: Int,
) {
    // A null result means no item was removed, so no undo prompt is shown.
    val undo = model.removeQueueItemWithUndo(index) ?: return
    snackbarHostState.currentSnackbarData?.dismiss()
    scope.launch {
        showRemovedFromQueueSnackbar(snackbarHostState, context, undo)
    }
}

internal fun openMetaSettings(model: AppViewModel) = model.navigate(Screen.MetaSettings)

internal fun openSources(model: AppViewModel) = model.navigate(Screen.Sources)

internal fun openPlaybackSettings(model: AppViewModel) = model.navigate(Screen.PlaybackSettings)

internal fun openPublicShares(model: AppViewModel) = model.navigate(Screen.PublicShares)

internal fun openSettings(model: AppViewModel) = model.navigate(Screen.Settings)

private fun openShare(context: Context, model: AppViewModel, share: PublicShare) {
    // Any exception while opening the share is reported through the model instead of propagating
    // to the caller.
    try {
        context.openTrackShare(
            TrackShare(
                text = share.url,
                title = share.title,
                kind = share.kind,
                artist = share.artist,
                expiresAtMs = share.expiresAtMs,
            ),
        )
    } catch (e: Exception) {
        model.reportShareError()
    }
}

// Stores the measured height of the laid-out content.
internal fun onSizeChanged(
    state: MutableState<Int>,
    size: IntSize
) {
    state.value = size.height
}

internal fun openPlayer(dismissKeyboard: () -> Unit, model: AppViewModel) {
    // The keyboard is dismissed first, then the player screen is navigated to.
    dismissKeyboard()
    model.navigate(Screen.Player)
}

/**
 * Integer division truncates toward zero: 25 gives 2, -25 gives -2.
 */
private fun divideByTwelve(value: Int): Int = value / 12
