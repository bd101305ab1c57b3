package ru.brareren.muzloprovod.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.ui.components.LocalManualRatings
import ru.brareren.muzloprovod.ui.components.RatingActions
import ru.brareren.muzloprovod.ui.components.ShareLifetimeDialog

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
    val currentAccount = uiState.value.selectedServer?.let(::accountKey)
    // Keyed on the account and metadata base URL, so switching either one drops any song whose
    // rating was pending.
    val ratingSong: MutableState<Song?> = remember(currentAccount, uiState.value.meta.baseUrl) { mutableStateOf(null) }
    // Manual ratings are only offered when metadata is configured for the selected Navidrome account.
    val ratings = if (
        uiState.value.meta.configured &&
        uiState.value.selectedServer?.type == SourceType.Navidrome &&
        uiState.value.meta.account == uiState.value.selectedServer?.let(::accountKey)
    ) {
        RatingActions(
            uiState.value.meta,
            accountKey(uiState.value.selectedServer!!),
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
    val share = { song: Song, lifetime: ShareLifetime -> shareSong(scope, shareInProgress, model, context, song, lifetime) }
    val shareTrack = { song: Song -> songSelected(share, uiState, pendingShare, song) }
    val shareCollection = { request: ShareRequest -> requestShare(pendingCollectionShare, request) }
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
        ShareLifetimeDialog(request.title, { lifetime -> shareRequest(scope, pendingCollectionShare, shareInProgress, model, request, context, lifetime) }, { pendingCollectionShare.value = null })
    }
}
