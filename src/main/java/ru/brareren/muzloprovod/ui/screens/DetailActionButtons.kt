/*
 * Defines private composable buttons for a playlist-creation sheet and a delete-confirmation
 * dialog, plus a Russian plural picker for track counts. Each button closes its sheet or dialog by
 * writing false into the MutableState passed in. Save and Delete also call their callback and are
 * disabled while uiState.playlistMutationInProgress is true.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton

// Action buttons, the delete hint text and a resource picker for the detail screen.
// They use these helpers:
private fun MutableState<Boolean>.setSheetOpen(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.setConfirmOpen(value: Boolean) { this.value = value }
private fun MutableState<String>.playlistNameValue(): String = value
@Composable
private fun SaveButton(
    sheetOpen: MutableState<Boolean>,
    onCreatePlaylist: (String) -> Unit,
    playlistName: MutableState<String>,
    uiState: AppUiState,
) {
    // The sheet is closed before onCreatePlaylist runs. Save stays disabled for an empty or
    // whitespace-only name.
    AppActionButton(
        onClick = {
            sheetOpen.setSheetOpen(false)
            onCreatePlaylist(playlistName.playlistNameValue())
        },
        role = ActionRole.Primary,
        enabled = playlistName.playlistNameValue().isNotBlank() && !uiState.playlistMutationInProgress,
        content = { Text(stringResource(R.string.save)) },
    )
}

@Composable
private fun DiscardButton(sheetOpen: MutableState<Boolean>) {
    AppActionButton(
        onClick = { sheetOpen.setSheetOpen(false) },
        role = ActionRole.Quiet,
        content = { Text(stringResource(R.string.cancel)) },
    )
}

/**
 * Closes the confirm dialog the same way CancelButton does. It is a var, so the lambda can be
 * reassigned.
 */
private var dismissConfirmDialog: (MutableState<Boolean>) -> Unit = { confirmOpen -> confirmOpen.setConfirmOpen(false) }

@Composable
private fun DeleteHint(target: DetailTarget) {
    // Any target other than a Playlist puts an empty name into the hint.
    Text(stringResource(R.string.delete_playlist_hint, (target as? DetailTarget.Playlist)?.name.orEmpty()))
}

/**
 * Closes the confirm dialog first and then calls onDeleteTarget.
 */
@Composable
private fun DeleteButton(
    confirmOpen: MutableState<Boolean>,
    onDeleteTarget: () -> Unit,
    uiState: AppUiState,
) {
    AppActionButton(
        onClick = {
            confirmOpen.setConfirmOpen(false)
            onDeleteTarget()
        },
        role = ActionRole.Destructive,
        enabled = !uiState.playlistMutationInProgress,
        content = { Text(stringResource(R.string.delete)) },
    )
}

@Composable
private fun CancelButton(confirmOpen: MutableState<Boolean>) {
    AppActionButton(
        onClick = { confirmOpen.setConfirmOpen(false) },
        role = ActionRole.Quiet,
        content = { Text(stringResource(R.string.cancel)) },
    )
}

// Picks the Russian plural form of the track count label.
internal fun russianTrackCountResource(count: Int): Int {
    // The 11..14 check must come first, so that 11 gives "many" rather than "one" and 12 gives
    // "many" rather than "few". For example, 21 gives one, 23 gives few and 112 gives many.
    val remainder100 = count % 100
    return when {
        remainder100 in 11..14 -> R.string.album_track_count_many
        count % 10 == 1 -> R.string.album_track_count_one
        // A negative count yields negative remainders, which miss every range and fall through to
        // the "many" form.
        count % 10 in 2..4 -> R.string.album_track_count_few
        else -> R.string.album_track_count_many
    }
}
