/*
 * Shows the share menu for an album and, when rating is available, lets the menu open a rating
 * dialog. The open flag is local state tied to the album and account. The caller's onRate callback
 * is handed straight to the dialog.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.network.ManualRating

@Composable
fun AlbumRatingMenu(
    albumId: String,
    account: String,
    enabled: Boolean,
    shareRequest: ShareRequest,
    ratingAvailable: Boolean,
    canRate: Boolean,
    onRate: (ManualRating, (String?) -> Unit) -> Unit,
) {
    // Because the state is keyed on albumId and account, switching either one creates a new false
    // flag, which closes any open dialog.
    var dialogOpen by remember(albumId, account) { mutableStateOf(false) }
    CollectionShareMenu(
        shareRequest = shareRequest,
        enabled = enabled,
        onRatingRequest = if (ratingAvailable) {
            { dialogOpen = true }
        } else {
            // With no callback passed, nothing in this function can set dialogOpen to true.
            null
        },
        canRate = canRate,
    )
    if (dialogOpen) {
        // The key joins account and albumId, for example "a" and "42" give "a42". Rating is
        // enabled only when both enabled and canRate are true.
        RatingChoiceDialog(
            dialogKey = "$account$albumId",
            title = stringResource(R.string.meta_album_rating),
            enabled = enabled && canRate,
            onSet = onRate,
            onDismiss = { dialogOpen = false },
            description = stringResource(R.string.meta_album_rating_help),
        )
    }
}
