package ru.brareren.muzloprovod.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CancellationException
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.network.ManualRating

/**
 * Share and rating menu of an artist. Rating first loads the ids of all the artist's tracks, then
 * applies the chosen rating to all of them.
 */
@Composable
fun ArtistRatingMenu(
    artistId: String,
    serverKey: String,
    shareTarget: ShareRequest,
    canShare: Boolean,
    ratingAvailable: Boolean,
    canRate: Boolean,
    onLoadTracks: (suspend () -> List<String>)?,
    onRate: ((List<String>, ManualRating, (String?) -> Unit) -> Unit)?,
) {
    // Keyed on artist and server, so a dialog left open never rates another artist's tracks.
    var dialogOpen by remember(artistId, serverKey) { mutableStateOf(false) }
    // null means the tracks are not loaded yet; an empty list means the artist has no tracks.
    var trackIds by remember(artistId, serverKey) { mutableStateOf<List<String>?>(null) }
    var loadFailed by remember(artistId, serverKey) { mutableStateOf(false) }
    CollectionShareMenu(
        shareRequest = shareTarget,
        enabled = canShare,
        onRatingRequest = if (ratingAvailable && onLoadTracks != null && onRate != null) {
            { dialogOpen = true }
        } else {
            null
        },
        canRate = canRate,
    )
    // Closing the dialog leaves this part out of composition, which cancels a load still running
    // in the effect below.
    if (!dialogOpen || onLoadTracks == null || onRate == null) return
    // The track ids are loaded each time the dialog opens, so they follow the current library.
    LaunchedEffect(artistId, serverKey) {
        // The state is reset because the remembered values may still hold the result of an earlier
        // opening.
        trackIds = null
        loadFailed = false
        try {
            trackIds = onLoadTracks()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            loadFailed = true
        }
    }
    val ids = trackIds
    // Rating stays disabled while loading, after a failure and for an empty list, so onRate is not
    // reached with an empty ids list from here.
    RatingChoiceDialog(
        dialogKey = serverKey + artistId,
        title = stringResource(R.string.meta_artist_rating),
        enabled = canRate && !ids.isNullOrEmpty(),
        onSet = { rating, complete -> onRate(ids.orEmpty(), rating, complete) },
        onDismiss = { dialogOpen = false },
        description = stringResource(
            when {
                // loadFailed is checked first because a failed load also leaves ids null.
                loadFailed -> R.string.meta_artist_load_error
                ids == null -> R.string.meta_artist_loading
                else -> R.string.meta_artist_rating_help
            },
        ),
    )
}
