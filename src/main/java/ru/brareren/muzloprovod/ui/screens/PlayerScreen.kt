/*
 * Builds the full-screen player: a top bar, a content filter status and a content layout that
 * switches between wide and single-column forms, all fed from the passed playback state and
 * callbacks. One shared dragOffset value drives swipe-down-to-collapse. A direct vertical drag
 * detector and a nested scroll connection from inner scrolling content both write to it, and
 * finishSwipe either animates it back to zero or resets it and collapses. Gesture handlers live
 * longer than one composition, so they reach the newest callbacks through rememberUpdatedState
 * holders. Lyrics are checked again whenever the song, account or source changes, unless the
 * source is local.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.LyricsStatus
import ru.brareren.muzloprovod.ui.components.ContentFilterStatus
import ru.brareren.muzloprovod.ui.components.ReplayGainDialog
import ru.brareren.muzloprovod.ui.components.rememberAlbumBackground
import ru.brareren.muzloprovod.ui.theme.AppSpacing

@Composable
fun PlayerScreen(
    wide: Boolean,
    active: Boolean,
    song: Song,
    serverName: String,
    localSource: Boolean,
    lyricsStatus: LyricsStatus,
    playback: PlaybackState,
    coverArtUrl: String?,
    onCollapse: () -> Unit,
    onTogglePlayback: () -> Unit,
    onLike: () -> Unit,
    onQueue: () -> Unit,
    onShuffle: () -> Unit,
    onRepeat: () -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onSeek: (Long) -> Unit,
    onVolume: (Float) -> Unit,
    onDetail: (DetailTarget) -> Unit,
    onCheckLyrics: () -> Unit,
    onAddToPlaylist: (() -> Unit)?,
    onStartRadio: () -> Unit = {},
    onReplayGain: (ReplayGainSettings) -> Unit = {},
    onRetryContentRatings: () -> Unit = {},
) {
    // System back collapses the player only while active is true, so a hidden player does not take
    // back presses.
    BackHandler(active, onCollapse)
    val background = rememberAlbumBackground(coverArtUrl)
    var dragOffset by remember { mutableFloatStateOf(0f) }
    val scope = rememberCoroutineScope()
    // These holders let the remembered scroll connection and the pointerInput blocks, which
    // survive recomposition, call the newest onCollapse and onLike instead of the ones captured at
    // first composition.
    val currentOnCollapse = rememberUpdatedState(onCollapse)
    val currentOnLike = rememberUpdatedState(onLike)
    // Keyed on song.id, so the tap detector restarts for each new song; a double tap anywhere in
    // the content likes the current song.
    val doubleTapModifier = Modifier.pointerInput(song.id) {
        detectTapGestures(onDoubleTap = { currentOnLike.value() })
    }
    var menuOpen by remember { mutableStateOf(false) }
    // The same lyrics action is placed in both layouts.
    val lyricsAction: @Composable () -> Unit = {
        LyricsSlot(
            status = lyricsStatus,
            localSource = localSource,
            song = song,
            onOpenDetail = onDetail,
        )
    }
    // The dialog opens from the top bar menu; dismissing it clears the flag, and saving hands the
    // settings to onReplayGain.
    var replayGainDialogOpen by remember { mutableStateOf(false) }
    if (replayGainDialogOpen) {
        ReplayGainDialog(
            settings = playback.replayGainSettings,
            onDismiss = { replayGainDialogOpen = false },
            onSave = onReplayGain,
        )
    }

    // Runs again when any of the three keys changes, such as a song skip or an account switch.
    LaunchedEffect(song.id, playback.accountKey, localSource) {
        if (!localSource) {
            onCheckLyrics()
        }
    }
    // At or below FINISH_SWIPE_DISTANCE_DP the screen springs back to 0. Past it, the offset
    // is reset before collapsing, so the screen starts undragged when shown again.
    val finishSwipe: () -> Unit = {
        if (dragOffset <= FINISH_SWIPE_DISTANCE_DP) scope.launch { animate(dragOffset, 0f) { value, _ -> dragOffset = value } }
        else {
            dragOffset = 0f
            currentOnCollapse.value()
        }
    }
    val currentFinishSwipe = rememberUpdatedState(finishSwipe)
    // Created once with no keys. It still sees the current dragOffset, because that is read from
    // state on each call, and it reaches finishSwipe through currentFinishSwipe.
    val nestedConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (source != NestedScrollSource.UserInput) return Offset.Zero
                // Upward scroll while the screen is pulled down lifts the screen before the inner
                // list moves. With dragOffset 30 and available.y -50, it consumes -30, leaving
                // offset 0 and -20 for the list.
                if (available.y >= 0 || dragOffset <= 0f) return Offset.Zero
                val consumed = available.y.coerceAtLeast(-dragOffset)
                dragOffset += consumed
                return Offset(0f, consumed)
            }
            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                // Fires only for user downward scroll left over after the inner content has
                // scrolled. That amount is reported as consumed so no parent acts on it too.
                if (source != NestedScrollSource.UserInput || available.y <= 0f) return Offset.Zero
                // Остаток прокрутки вниз, не израсходованный списком, сдвигает экран вниз.
                dragOffset += available.y
                return Offset(0f, available.y)
            }
            /**
             * A fling while the screen is displaced ends the swipe and consumes all velocity, so
             * the inner list does not also fling. With offset 0 the fling passes through
             * untouched.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (dragOffset <= 0f) return Velocity.Zero
                currentFinishSwipe.value()
                return available
            }
        }
    }
    // The offset lambda reads dragOffset at placement, so dragging moves the whole column without
    // recomposing its contents.
    val swipeModifier = Modifier
        .offset { IntOffset(x = 0, y = dragOffset.toInt()) }
        .nestedScroll(nestedConnection)
        .pointerInput(song.id) {
            // Drags are clamped at zero, so the screen never moves above its resting place.
            // Dragging up by 25 from offset 10 gives 0. Non-zero moves are consumed so children do
            // not also handle them.
            detectVerticalDragGestures(
                onDragEnd = currentFinishSwipe.value,
                onDragCancel = currentFinishSwipe.value,
                onVerticalDrag = { change, drag ->
                    if (drag != 0f) change.consume()
                    dragOffset = (dragOffset + drag).coerceAtLeast(0f)
                },
            )
        }

    Column(
        modifier = swipeModifier
            .fillMaxSize()
            .background(background)
            .safeDrawingPadding()
            .padding(horizontal = AppSpacing.page)
            .padding(bottom = AppSpacing.large),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The menu's open state is held here. Its replay gain item only opens the dialog above
        // instead of calling a callback directly.
        PlayerTopBar(
            serverName = serverName,
            onCollapse = onCollapse,
            menuExpanded = menuOpen,
            onMenuExpandedChange = { menuOpen = it },
            song = song,
            onDetail = onDetail,
            onAddToPlaylist = onAddToPlaylist,
            onStartRadio = onStartRadio,
            onReplayGain = { replayGainDialogOpen = true },
        )
        ContentFilterStatus(
            playback = playback,
            onRetry = onRetryContentRatings,
        )
        // The weight gives the content all the height left below the top bar and the filter
        // status. The double-tap modifier is applied to the content only, not to the top bar.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Wide screens put the volume bar beside the controls; phones scroll one column.
            PlayerContentLayout(
                wideAllowed = wide,
                song = song,
                playbackState = playback,
                coverArtUrl = coverArtUrl,
                modifier = doubleTapModifier,
                onTogglePlayback = onTogglePlayback,
                onLike = onLike,
                onQueue = onQueue,
                onShuffle = onShuffle,
                onRepeat = onRepeat,
                onPrevious = onPrevious,
                onNext = onNext,
                onSeek = onSeek,
                onVolume = onVolume,
                lyricsAction = lyricsAction,
            )
        }
    }
}
