package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.ui.LocalCollectionSharing

/**
 * Menu of an album or artist: share the collection and, when a rating handler is given, rate it.
 */
@Composable
fun CollectionShareMenu(
    shareRequest: ShareRequest,
    enabled: Boolean,
    onRatingRequest: (() -> Unit)?,
    canRate: Boolean,
) {
    val share = LocalCollectionSharing.current
    // Nothing to offer: no sharing handler and no rating.
    if (share == null && onRatingRequest == null) return
    // Keyed on shareRequest, so the menu starts closed when another collection is shown.
    var expanded by remember(shareRequest) { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.more))
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The share item appears only when LocalCollectionSharing provides a handler.
            share?.let {
                // Each item closes the menu before it calls its action.
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.share_track)) },
                    leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
                    enabled = enabled,
                    onClick = {
                        expanded = false
                        it(shareRequest)
                    },
                )
            }
            // The rating item is hidden when no handler is given, and it is disabled while canRate
            // or enabled is false.
            onRatingRequest?.let {
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.meta_children_availability)) },
                    leadingIcon = { Icon(Icons.Default.Shield, contentDescription = null) },
                    enabled = enabled && canRate,
                    onClick = {
                        expanded = false
                        it()
                    },
                )
            }
        }
    }
}
