package ru.brareren.muzloprovod.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.exclude
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import kotlinx.coroutines.CoroutineScope
import ru.brareren.muzloprovod.ui.components.MiniPlayer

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
    fullscreen: Boolean,
    hideMiniPlayer: Boolean,
    playerExpanded: Boolean,
    title: String,
    content: Function2<*, *, *>,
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
                ScreenContent(screen, model, fullscreen, title, scope, context, hideMiniPlayer, content, state, playbackState, snackbarHostState)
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
                            model.openCurrentTrackDetail()
                        }
                    }
                    // Method references are remembered per model, so MiniPlayer gets the same
                    // instances across recompositions.
                    val onPrevious = remember(model) { model::previous }
                    val onNext = remember(model) { model::next }
                    val onStop = remember(model) { model::stop }
                    val onToggle = remember(model) { model::playPause }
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
            // The bottom bar is left out in fullscreen and on the Detail screen.
            if (!fullscreen && screen != Screen.Detail) {
                AppBottomBar(screen, remember(model) { model::openScreen })
            }
        }
    }
}
