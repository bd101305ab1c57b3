/*
 * Shows a modal dialog where the user picks how long a share link stays valid, then hands that
 * choice to a callback. The Song overload only forwards the song's title to the String overload.
 * That overload keeps the current choice in saved state keyed on the title, with Week as the
 * default. The radio rows write that state, the confirm button reads it when clicked and passes it
 * to onConfirm, and both the cancel button and a dismiss request call onDismiss with no value.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.AppActionButton

/**
 * Overload for a single track: uses song.title as the caption and keeps the default button label
 * and dialog title.
 */
@Composable
fun ShareLifetimeDialog(
    song: Song,
    onConfirm: (ShareLifetime) -> Unit,
    onDismiss: () -> Unit,
) = ShareLifetimeDialog(song.title, onConfirm, onDismiss)

/**
 * Диалог выбора срока ссылки-шаринга.
 *
 * @param title      подпись под заголовком — название трека или списка.
 * @param onConfirm  получает выбранный [ShareLifetime].
 * @param onDismiss  закрыть без действия.
 * @param confirmLabel  текст кнопки подтверждения. Дефолт — R.string.share_track.
 * @param dialogTitle   заголовок диалога. Дефолт тоже R.string.share_track.
 */
@Composable
fun ShareLifetimeDialog(
    title: String,
    onConfirm: (ShareLifetime) -> Unit,
    onDismiss: () -> Unit,
    confirmLabel: String = stringResource(R.string.share_track),
    dialogTitle: String = stringResource(R.string.share_track),
) {
    // Keyed on title, so the choice survives recreation of the screen but resets to Week when the
    // dialog is shown for a different title.
    var selected by rememberSaveable(title) { mutableStateOf(ShareLifetime.Week) }

    // The confirm lambda reads selected at click time, so it delivers whatever row was picked
    // last, not the value seen when the dialog was first composed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppActionButton(onClick = { onConfirm(selected) }, role = ActionRole.Primary) { Text(confirmLabel) }
        },
        dismissButton = {
            AppActionButton(onClick = onDismiss, role = ActionRole.Quiet) { Text(stringResource(R.string.cancel)) }
        },
        title = { Text(dialogTitle) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                Text(
                    text = stringResource(R.string.share_lifetime),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = AppSpacing.large, bottom = AppSpacing.small),
                )
                // selectableGroup lets accessibility services present the rows below as one
                // single-choice set.
                Column(Modifier.selectableGroup()) {
                    // Rows appear in the declaration order of ShareLifetime. A new constant adds a
                    // row here, and it also needs a branch in the when below, because the when is
                    // used as a value and must cover every constant.
                    ShareLifetime.entries.forEach { lifetime ->
                        val isSelected = selected == lifetime
                        // The whole row is the click target with the radio-button role, and the
                        // minimum height of 48dp keeps each option easy to tap.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .selectable(
                                    selected = isSelected,
                                    role = Role.RadioButton,
                                    onClick = { selected = lifetime },
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // onClick is null so the radio does not handle taps itself. The row's
                            // selectable handles them, which avoids two click targets for one
                            // option.
                            RadioButton(selected = selected == lifetime, onClick = null)
                            Text(
                                when (lifetime) {
                                    ShareLifetime.Hour -> stringResource(R.string.share_hour)
                                    ShareLifetime.Day -> stringResource(R.string.share_day)
                                    ShareLifetime.Week -> stringResource(R.string.share_week)
                                    ShareLifetime.Month -> stringResource(R.string.share_month)
                                    ShareLifetime.Year -> stringResource(R.string.share_year)
                                },
                                modifier = Modifier.padding(start = AppSpacing.medium),
                            )
                        }
                    }
                }
                // Muted note in smaller type placed after the options; its wording comes from the
                // string resources.
                Text(
                    text = stringResource(R.string.share_lifetime_from_now),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = AppSpacing.small),
                )
            }
        },
    )
}
