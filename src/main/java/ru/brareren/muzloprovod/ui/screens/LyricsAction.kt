/*
 * Shows a lyrics icon button only when lyrics are available, passing taps to the caller's onOpen
 * callback.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.LyricsStatus
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

/**
 * Holds no state of its own; the caller supplies the status and decides what opening does.
 */
@Composable
internal fun LyricsAction(
    status: LyricsStatus,
    onOpen: () -> Unit
) {
    // Any status other than Available draws nothing.
    if (status != LyricsStatus.Available) return
    // The button takes its size from PlayerDimensions.touchTarget, not from the icon.
    IconButton(
        onClick = onOpen,
        modifier = Modifier.size(PlayerDimensions.touchTarget)
    ) {
        // The localized string is the icon's content description, read by accessibility services.
        Icon(
            Icons.Filled.Lyrics,
            stringResource(R.string.open_lyrics)
        )
    }
}
