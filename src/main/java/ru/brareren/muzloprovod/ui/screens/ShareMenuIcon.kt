/*
 * Draws the trailing control of a share row. It shows a small progress spinner while the app state
 * marks this share as being changed, and otherwise shows the overflow menu icon.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.ui.AppUiState

@Composable
internal fun ShareMenuIcon(
    state: AppUiState,
    share: PublicShare,
) {
    // A spinner replaces the menu icon while this share is being changed
    if (state.publicShareMutationId == share.id) {
        // The fixed 24dp size and thin stroke keep the spinner within an icon-sized footprint.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            strokeWidth = 2.dp,
        )
    } else {
        // The string resource gives the icon an accessible description.
        Icon(Icons.Default.MoreVert, stringResource(R.string.more))
    }
}
