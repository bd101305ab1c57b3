/*
 * Builds a share's dropdown menu with three entries: share, extend and revoke. Each entry first
 * collapses the menu through the shared expanded state. It then either passes the share to the
 * caller's onShare callback or writes the share's id into extendId or revokeId for whoever reads
 * those states. Only the share entry can be disabled.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import ru.brareren.muzloprovod.data.PublicShare

@Composable
internal fun ColumnScope.ShareMenuContent(
    expired: Boolean,
    share: PublicShare,
    expanded: MutableState<Boolean>,
    onShare: (PublicShare) -> Unit,
    extendId: MutableState<String>,
    revokeId: MutableState<String>,
) {
    // Sharing is only possible for a live share that has a link
    DropdownMenuItem(
        text = { },
        onClick = {
            setMenuExpanded(expanded, false)
            onShare(share)
        },
        leadingIcon = { },
        enabled = !expired && share.url.isNotBlank(),
    )
    // The extend and revoke entries stay enabled even for expired shares, since they only record
    // the id.
    DropdownMenuItem(
        text = { },
        onClick = {
            setMenuExpanded(expanded, false)
            setExtendId(extendId, share.id)
        },
        leadingIcon = { },
    )
    DropdownMenuItem(
        text = { },
        onClick = {
            setMenuExpanded(expanded, false)
            setRevokeId(revokeId, share.id)
        },
        leadingIcon = { },
    )
}

/**
 * The menu entries and the open and close actions all go through this setter, so they change the
 * same state.
 */
internal fun setMenuExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

private fun setExtendId(extendId: MutableState<String>, id: String) {
    extendId.value = id
}

private fun setRevokeId(revokeId: MutableState<String>, id: String) {
    revokeId.value = id
}
