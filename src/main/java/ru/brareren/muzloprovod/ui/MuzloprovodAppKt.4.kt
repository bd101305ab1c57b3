package ru.brareren.muzloprovod.ui

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Genre
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.PublicShare

internal fun openAlbumDetail(model: AppViewModel, album: Album) = model.openDetail(detailTarget(album))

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
    resources: Context,
) {
    // A null result means nothing was cleared, so no undo prompt is shown.
    val undo = model.clearQueueWithUndo() ?: return
    // Dismissing the visible snackbar first lets the new undo prompt show at once instead of
    // queuing behind it, since SnackbarHostState shows one snackbar at a time.
    snackbarHostState.currentSnackbarData?.dismiss()
    scope.launch {
        undoClearQueue(snackbarHostState, resources, undo)
    }
}

private fun onRemoveQueueItem(
    model: AppViewModel,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    resources: Context,
    queueSongId: Int,
) {
    // A null result means no item was removed, so no undo prompt is shown.
    val undo = model.removeQueueItemWithUndo(queueSongId) ?: return
    snackbarHostState.currentSnackbarData?.dismiss()
    scope.launch {
        undoRemoveQueueItem(snackbarHostState, resources, undo)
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
                url = share.url,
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
) = setMeasuredHeight(state, size.height)

internal fun openPlayer(returnToShelf: () -> Unit, model: AppViewModel) {
    // The shelf is returned first, then the player screen is navigated to.
    returnToShelf()
    model.navigate(Screen.Player)
}

/**
 * Integer division truncates toward zero: 25 gives 2, -25 gives -2.
 */
private fun divideByTwelve(value: Int): Int = value / 12

@Composable
private fun AnimatedVisibilityScope.songContent(
    playbackState: State<PlaybackState>,
    model: AppViewModel,
    playerBarStartWindowInsets: Boolean,
    keepPeekVisibleForPlayerScreen: Boolean,
    barState: State<PlaybackState>,
) {
    // Without a current song nothing is drawn, so the player bar disappears.
    val currentSong = playbackState.value.currentSong ?: return
    CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colorScheme.onBackground,
    ) {
        playerBar(
            model,
            currentSong,
            playerBarStartWindowInsets,
            keepPeekVisibleForPlayerScreen,
            barState,
            playbackState,
        )
    }
}
