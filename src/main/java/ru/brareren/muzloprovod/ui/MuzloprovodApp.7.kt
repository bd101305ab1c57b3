package ru.brareren.muzloprovod.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.playback.PlaybackState
import ru.brareren.muzloprovod.ui.screens.PlayerScreen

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
        onBack = model::closePlayer,
        song = song,
        serverName = uiState.selectedServer?.name ?: stringResource(R.string.default_server_name),
        isLocal = uiState.selectedServer?.type == SourceType.Local,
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
        onOpenLyrics = model::openPlayerLyrics,
        onToggle = model::togglePlayback,
        onNext = model::next,
        onOpenQueue = { model.navigate(Screen.Queue) },
        onPrevious = model::previous,
        onSpeed = model::cycleSpeed,
        onCycleRepeat = model::cycleRepeat,
        onToggleShuffle = model::toggleShuffle,
        onSeek = model::seek,
        onVolume = model::setVolume,
        onAddToQueue = model::addToQueue,
        onDownload = model::downloadSong,
        onToggleMute = model::toggleMute,
        // Only offered for Navidrome servers
        onAddToPlaylist = if (uiState.selectedServer?.type == SourceType.Navidrome) {
            { model.choosePlaylistFor(song) }
        } else {
            null
        },
        onStartRadio = { model.startRadio(song) },
        compactLengthClass = compact,
        isLandscape = isLandscape,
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
                    uiState.detailTarget?.let(::scrollKey),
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
