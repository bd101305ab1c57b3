/*
 * Renders one public share as a card row: a text column shows the share's kind label, title,
 * optional artist, expiry line and URL, and a trailing button opens a menu of actions. The
 * composable holds no state of its own. The caller supplies the menu's open flag and two id
 * holders. Each menu item closes the menu, then either calls onShare or writes the share's id into
 * extendId or revokeId for the caller to act on. While state.publicShareMutation is true, the
 * button is disabled and shows a sync icon instead of the overflow icon.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.text.DateFormat
import java.util.Date
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.ShareKind
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * The ColumnScope receiver means this can only be called inside a column's content. The expired
 * flag decides both the wording of the expiry line and which menu items appear.
 */
@Composable
internal fun ColumnScope.PublicShareCardContent(
    share: PublicShare,
    expired: Boolean,
    dates: DateFormat,
    expanded: MutableState<Boolean>,
    state: AppUiState,
    onShare: (PublicShare) -> Unit,
    extendId: MutableState<String?>,
    revokeId: MutableState<String?>,
) {
    Row(
        modifier = Modifier.padding(AppSpacing.large),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text column all the width the menu box leaves free, so a long title
        // or URL wraps instead of pushing the button off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            Text(
                text = stringResource(
                    when (share.kind) {
                        ShareKind.Track -> R.string.public_share_track
                        ShareKind.Album -> R.string.album
                        ShareKind.Artist -> R.string.artist
                        ShareKind.Playlist -> R.string.playlist
                        ShareKind.Collection -> R.string.public_share_untitled
                    },
                ),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            // A blank title, including one made only of spaces, falls back to the untitled string.
            Text(
                text = share.title.ifBlank { stringResource(R.string.public_share_untitled) },
                style = MaterialTheme.typography.titleMedium,
            )
            // With a null artist no Text is emitted at all, so spacedBy adds no extra gap for it.
            share.artist?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Text(
                text = if (expired) {
                    // The !! requires callers to pass expired = true only for shares whose
                    // expiresAtMs is non-null; otherwise composition throws.
                    stringResource(R.string.public_share_expired, dates.format(Date(share.expiresAtMs!!)))
                } else {
                    // For a live share, a set timestamp in epoch milliseconds is formatted with
                    // the caller's DateFormat into the expires text. A null timestamp reads as no
                    // expiration.
                    share.expiresAtMs?.let {
                        stringResource(R.string.public_share_expires, dates.format(Date(it)))
                    } ?: stringResource(R.string.public_share_no_expiration)
                },
                color = if (expired) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = share.url,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Box {
            // While a mutation is in progress the button is disabled, so the menu cannot be opened
            // to start another action until it ends.
            IconButton(
                onClick = { expanded.value = true },
                enabled = !state.publicShareMutation,
            ) {
                Icon(
                    imageVector = if (state.publicShareMutation) Icons.Filled.Sync else Icons.Filled.MoreVert,
                    contentDescription = if (state.publicShareMutation) {
                        // The content description follows the icon swap, so accessibility services
                        // announce saving during a mutation.
                        stringResource(R.string.meta_saving)
                    } else {
                        stringResource(R.string.track_actions)
                    },
                )
            }
            DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                // An expired share offers only revocation. Sharing and changing the lifetime are
                // offered only while the share has not expired.
                if (expired) {
                    // Each item resets expanded before acting, so the menu closes whichever action
                    // runs.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.public_share_revoke)) },
                        onClick = { expanded.value = false; revokeId.value = share.id },
                    )
                } else {
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.share_track)) },
                        leadingIcon = { Icon(Icons.Filled.ContentCopy, contentDescription = null) },
                        onClick = { expanded.value = false; onShare(share) },
                    )
                    // This item only stores the id; the lifetime change itself happens wherever
                    // the caller observes extendId.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.public_share_change_lifetime)) },
                        leadingIcon = { Icon(Icons.Filled.Refresh, contentDescription = null) },
                        onClick = { expanded.value = false; extendId.value = share.id },
                    )
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.public_share_revoke)) },
                        onClick = { expanded.value = false; revokeId.value = share.id },
                    )
                }
            }
        }
    }
}
