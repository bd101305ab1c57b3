/*
 * Shows and edits a manual safe or explicit rating for a song, taking every action and all state
 * from the LocalManualRatings composition local, so each piece draws nothing when that local is
 * null. The color, badge and dialog first register the track through ObserveManualRating. They
 * then look up its RatingState by source id and track id, falling back to a default state. The
 * menu item only hands the track to open. The dialog sends choices through set and reports
 * failures back to the user.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.RatingOperation
import ru.brareren.muzloprovod.data.RatingState
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/** Действия с ручными оценками; null, если они недоступны. */
val LocalManualRatings: ProvidableCompositionLocal<RatingActions?> = staticCompositionLocalOf<RatingActions?> { null }

@Composable
fun ObserveManualRating(track: Song) {
    val actions = LocalManualRatings.current ?: return
    val account = actions.account
    val url = actions.state.baseUrl
    // The effect restarts when the account, base URL or track changes. The release returned by
    // register runs on each restart and when the caller leaves composition, so every registration
    // is paired with one release.
    DisposableEffect(account, url, track) {
        val release = actions.register(actions.account, track)
        onDispose { release() }
    }
}

@Composable
fun manualRatingColor(track: Song): Color? {
    val actions = LocalManualRatings.current ?: return null
    val trackId = track.id
    ObserveManualRating(track)
    // Without a source id or a stored entry, the default RatingState is used. Only a SAFE or
    // EXPLICIT value produces a color.
    val state = actions.state.sourceId?.let { actions.state.ratings[RatingKey(it, trackId)] }
        ?: RatingState()
    return when (state.value?.rating) {
        ManualRating.SAFE -> MaterialTheme.colorScheme.tertiary
        ManualRating.EXPLICIT -> MaterialTheme.colorScheme.error
        else -> null
    }
}

@Composable
fun ManualRatingBadge(track: Song, modifier: Modifier = Modifier, large: Boolean = false) {
    val color = manualRatingColor(track) ?: return
    // The text is recovered by comparing the color with the two theme colors that
    // manualRatingColor returns, so both mappings must change together. A color matching neither
    // falls back to the loading text.
    val description = when (color) {
        MaterialTheme.colorScheme.tertiary -> stringResource(R.string.meta_mark_safe)
        MaterialTheme.colorScheme.error -> stringResource(R.string.meta_mark_explicit)
        else -> stringResource(R.string.meta_loading)
    }
    // Large badges use the medium size with medium padding, and small ones use the small size with
    // extra-small padding. The surface circle, inset by 1 dp, draws a thin ring around the rating
    // dot.
    val size = if (large) AppSpacing.medium else AppSpacing.small
    Box(
        modifier
            .padding(if (large) AppSpacing.medium else AppSpacing.xSmall)
            .size(size)
            .background(MaterialTheme.colorScheme.surface, CircleShape)
            .padding(1.dp)
            .background(color, CircleShape)
            .semantics { contentDescription = description },
    )
}

@Composable
fun ManualRatingMenu(track: Song, onDismiss: () -> Unit) {
    // No menu item appears when rating actions are unavailable.
    val actions = LocalManualRatings.current ?: return
    DropdownMenuItem(
        text = { Text(stringResource(R.string.meta_rating_dialog)) },
        leadingIcon = { Text("·") },
        onClick = {
            onDismiss()
            actions.open(track)
        },
    )
}

@Composable
fun ManualRatingDialog(track: Song, actions: RatingActions, onDismiss: () -> Unit) {
    // Registering here keeps the track observed while the dialog is shown, even without a badge
    // for it.
    ObserveManualRating(track)
    val state = actions.state.sourceId?.let { actions.state.ratings[RatingKey(it, track.id)] }
        ?: RatingState()
    val failureText = stringResource(R.string.meta_save_error_help)
    // Choices are disabled until the source is ready, while this track's save is pending, or when
    // the id is blank or over 512 characters. The completion gets null on success or the help text
    // on failure. A general state error takes precedence over the per-track text, which appears
    // only while the entry's operation is Save.
    RatingChoiceDialog(
        dialogKey = actions.account + track.id,
        title = stringResource(R.string.meta_rating_dialog),
        enabled = actions.state.sourceReady && !state.pending && !track.id.isBlank() && track.id.length <= 512,
        onSet = { rating, complete ->
            actions.set(track, rating) { saved ->
                complete(if (saved) null else failureText)
            }
        },
        onDismiss = onDismiss,
        externalError = actions.state.error ?: if (state.operation == RatingOperation.Save) failureText else null,
    )
}
