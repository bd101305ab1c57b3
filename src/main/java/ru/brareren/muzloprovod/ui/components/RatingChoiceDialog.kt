/*
 * Shows a modal dialog where the user picks one of three manual ratings, each drawn as a
 * full-width button with a title and help text. RatingChoiceDialog passes the chosen rating to the
 * caller's onSet along with a completion callback. Until that callback runs, the dialog counts as
 * saving: the rating buttons and cancel are disabled and a progress indicator shows. Then it
 * either closes on success or displays the returned error. ChildrenAvailabilityButton maps each
 * rating to its pair of string resources.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * Modal dialog for choosing a manual rating.
 *
 * The submission state and errors are rendered as text.
 */
@Composable
fun RatingChoiceDialog(
    dialogKey: String,
    title: String,
    enabled: Boolean,
    onSet: (ManualRating, (String?) -> Unit) -> Unit,
    onDismiss: () -> Unit,
    description: String? = null,
    externalError: String? = null,
) {
    // Both states are keyed on dialogKey, so a new key starts from a clean state: not saving and
    // no error.
    var isSaving by remember(dialogKey) { mutableStateOf(false) }
    var localError by remember(dialogKey) { mutableStateOf<String?>(null) }
    // Handles outside taps and back presses, which are ignored until the save completes.
    val dismiss = { if (!isSaving) onDismiss() }

    AlertDialog(
        // Dismissal is ignored while a save is in progress.
        onDismissRequest = dismiss,
        confirmButton = {},
        dismissButton = {
            AppActionButton(
                onClick = onDismiss,
                role = ActionRole.Quiet,
                enabled = !isSaving,
            ) {
                Text(stringResource(R.string.cancel))
            }
        },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
            ) {
                description?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                listOf(
                    ManualRating.EXPLICIT to R.string.meta_mark_explicit,
                    ManualRating.SAFE to R.string.meta_mark_safe,
                    ManualRating.UNKNOWN to R.string.meta_reset,
                ).forEach { (rating, _) ->
                    ChildrenAvailabilityButton(rating, enabled && !isSaving) {
                        // Re-checking isSaving means a second click that lands before
                        // recomposition disables the buttons cannot start a second onSet call.
                        if (!isSaving) {
                            isSaving = true
                            localError = null
                            // If the caller never invokes this callback, the dialog stays in the
                            // saving state, with its buttons and outside dismissal disabled.
                            onSet(rating) { error ->
                                isSaving = false
                                // A null error means success, so the message is cleared and the
                                // dialog closes. A non-null string keeps the dialog open and shows
                                // that message.
                                localError = error
                                if (error == null) onDismiss()
                            }
                        }
                    }
                }
                (localError ?: externalError)?.let {
                    // A local error from the last save takes precedence over externalError. For
                    // example, a local "timeout" with an external "offline" shows only "timeout".
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // Visible for the whole time between a rating click and the completion callback.
                if (isSaving) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.meta_saving))
                }
            }
        },
    )
}

@Composable
fun ChildrenAvailabilityButton(
    rating: ManualRating,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Because this when is used as an expression with no else branch, it must cover every rating,
    // so each ManualRating value needs a title and help-text pair here.
    val (titleRes, descriptionRes) = when (rating) {
        ManualRating.EXPLICIT -> R.string.meta_mark_explicit to R.string.meta_mark_explicit_help
        ManualRating.SAFE -> R.string.meta_mark_safe to R.string.meta_mark_safe_help
        ManualRating.UNKNOWN -> R.string.meta_reset to R.string.meta_reset_help
    }
    // Clicks reach onClick only while enabled. The content is a column with the rating's title
    // above its help text.
    AppActionButton(
        onClick = onClick,
        role = ActionRole.Secondary,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = AppSpacing.small),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
        ) {
            Text(
                stringResource(titleRes),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                stringResource(descriptionRes),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
