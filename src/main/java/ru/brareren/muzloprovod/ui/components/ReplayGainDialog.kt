/*
 * Shows a dialog for editing loudness normalization settings and hands back the edited copy only
 * when the user saves. All controls read and write one local draft of ReplayGainSettings,
 * replacing it with copy() on each change so the whole dialog recomposes from a single value. Mode
 * is picked from a radio list, while the preamp slider and the clipping switch are disabled
 * whenever the draft mode is Off.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ReplayGainMode
import ru.brareren.muzloprovod.data.ReplayGainSettings
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import kotlin.math.roundToInt

/**
 * Диалог настроек нормализации громкости.
 */
@Composable
fun ReplayGainDialog(
    settings: ReplayGainSettings,
    onDismiss: () -> Unit,
    onSave: (ReplayGainSettings) -> Unit,
) {
    // remember has no key, so the draft is built from settings once per time the dialog enters
    // composition; a new settings value passed in while it is open does not reset the edits.
    var draft by remember { mutableStateOf(settings) }
    // Save calls onSave with the draft and then onDismiss; Cancel and dismissing from outside only
    // call onDismiss, so edits are dropped.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(draft)
                onDismiss()
            }) { Text(stringResource(R.string.save)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.replay_gain)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.small),
            ) {
                Text(stringResource(R.string.replay_gain_hint))
                // One row per enum entry, in declaration order; the row click and the radio click
                // both set the same mode, so the full 48 dp row is tappable.
                ReplayGainMode.entries.forEach { mode ->
                    androidx.compose.foundation.layout.Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .clickable(onClick = { draft = draft.copy(mode = mode) }),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = draft.mode == mode,
                            onClick = { draft = draft.copy(mode = mode) })
                        Text(
                            stringResource(
                                when (mode) {
                                    // The when has no else branch, so a new ReplayGainMode entry
                                    // will not compile until it gets a label here.
                                    ReplayGainMode.Off -> R.string.replay_gain_off
                                    ReplayGainMode.Track -> R.string.replay_gain_track
                                    ReplayGainMode.Album -> R.string.replay_gain_album
                                }
                            )
                        )
                    }
                }
                // The label rounds for display, and the slider callback rounds what it stores, so
                // a drag reaching 5.6 saves 6.0 dB.
                Text(stringResource(R.string.replay_gain_preamp, draft.preampDb.roundToInt()))
                // 23 steps over -12..12 dB give whole-decibel positions
                Slider(
                    value = draft.preampDb,
                    onValueChange = { draft = draft.copy(preampDb = it.roundToInt().toFloat()) },
                    enabled = draft.mode != ReplayGainMode.Off,
                    valueRange = -12f..12f,
                    steps = 23,
                )
                // The weight on the text takes the leftover width, pushing the switch to the row's
                // end.
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(R.string.replay_gain_clipping),
                        modifier = Modifier.weight(1f)
                    )
                    // When disabled in Off mode, the switch and slider keep their draft values,
                    // and Save stores them unchanged.
                    Switch(
                        checked = draft.preventClipping,
                        onCheckedChange = { draft = draft.copy(preventClipping = it) },
                        enabled = draft.mode != ReplayGainMode.Off,
                    )
                }
                Text(stringResource(R.string.replay_gain_clipping_hint))
            }
        },
    )
}
