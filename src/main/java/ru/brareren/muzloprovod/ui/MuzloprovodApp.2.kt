package ru.brareren.muzloprovod.ui

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.ui.components.ManualRatingDialog
import ru.brareren.muzloprovod.ui.components.RatingActions

@Composable
fun MuzloprovodApp(model: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    var shareInProgress by remember { mutableStateOf(false) }
    val uiState by model.uiState.collectAsState()

    // Meta ratings are only refreshed while the app is at least started.
    DisposableEffect(lifecycleOwner) {
        // The event itself is ignored, and each event re-reads the current state, so the result
        // tracks STARTED or above.
        val observer = LifecycleEventObserver { _, _ ->
            model.metaRatings.setActive(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        model.metaRatings.setActive(lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Refreshing stops when this composable leaves composition, even if the lifecycle is
            // still started.
            model.metaRatings.setActive(false)
        }
    }

    var selectedRatingSong by remember { mutableStateOf<Song?>(null) }
    // Without a selected server there are no rating actions, so the manual rating dialog below
    // never opens. The set lambda reads uiState when called, not when built.
    val ratingActions: RatingActions? = if (uiState.selectedServer != null) {
        RatingActions(
            { trackId, rating, complete ->
                model.metaRatings.set(accountKey(uiState.selectedServer!!), trackId, rating, complete)
            },
            { selectedRatingSong = it }
        )
    } else {
        null
    }

    var pendingShareSong by remember { mutableStateOf<Song?>(null) }
    var pendingShareRequest by remember { mutableStateOf<ShareRequest?>(null) }

    // Ignored while another share is still running.
    val sendShare: (Song, ShareLifetime?) -> Unit = { song, lifetime ->
        if (!shareInProgress) {
            shareInProgress = true
            scope.launch {
                model.startShare(song, lifetime, context)
                shareInProgress = false
            }
        }
    }

    // Local sources are shared directly; server sources ask for a link lifetime first.
    val onShareSong: (Song) -> Unit = { song ->
        if (uiState.selectedServer?.type == SourceType.Local) {
            sendShare(song, null)
        } else {
            pendingShareSong = song
        }
    }
    val onShareRequest: (ShareRequest) -> Unit = { pendingShareRequest = it }

    CompositionLocalProvider(
        LocalRatingActions provides ratingActions,
        LocalShareActions provides ShareActions(onShareSong, onShareRequest)
    ) {
        MuzloprovodContent(model = model)

        // The dialog is shown only while both a song and rating actions exist.
        selectedRatingSong?.let { song ->
            ratingActions?.let { actions ->
                ManualRatingDialog(
                    song = song,
                    actions = actions,
                    onDismiss = { selectedRatingSong = null }
                )
            }
        }
    }

    pendingShareSong?.let { song ->
        ShareLifetimeDialog(
            song = song.displayName,
            onDismiss = { pendingShareSong = null },
            onConfirm = { lifetime ->
                pendingShareSong = null
                sendShare(song, lifetime)
            }
        )
    }

    pendingShareRequest?.let { request ->
        ShareLifetimeDialog(
            song = request.displayName,
            onDismiss = { pendingShareRequest = null },
            onConfirm = { lifetime ->
                pendingShareRequest = null
                shareInProgress = true
                scope.launch {
                    // A failure is shown as a long toast, using the exception message or the
                    // generic server error text.
                    runCatching { model.shareProvider.shareSong(context, request, lifetime) }
                        .onFailure {
                            Toast.makeText(
                                context,
                                it.message ?: context.getString(R.string.share_server_error),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    // Runs after success or a caught failure, so the flag is cleared either way.
                    shareInProgress = false
                }
            }
        )
    }
}
