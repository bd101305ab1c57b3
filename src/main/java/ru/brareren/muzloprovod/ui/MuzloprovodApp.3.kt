package ru.brareren.muzloprovod.ui

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

// Top-level composable: collects the app's UI and playback state, shows snackbars for
// action and playback messages, handles system back, and shows a spinner while initializing.
@Composable
private fun MuzloprovodContent(model: AppViewModel) {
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

    BoxWithConstraints(Modifier.fillMaxSize()) {
        val maxWidth = maxWidth
        val expanded = maxWidth >= 600.dp
        val navCompact = maxWidth < 360.dp
        val sidebarWidth = if (maxWidth < 720.dp) 72.dp else 112.dp
        val bottomNavHeight = if (navCompact) 64.dp else 72.dp
        // At 400dp wide, the layout is not expanded and not compact, so the sidebar is 72dp, the
        // bottom nav 72dp and the mini player 112dp.
        val miniPlayerHeight = if (expanded) 72.dp else if (navCompact) 104.dp else 112.dp

        fun openSettings(player: Player) {
            // The external equalizer is opened only on API 23 and higher. Older devices, and every
            // other player, fall back to the in-app settings.
            if (player == Player.Equalizer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openEqualizer(context)
            } else {
                model.openSettings()
            }
        }

        fun openPlayerFromMini() {
            clearFocus()
            model.openPlayer()
        }
    }

}
