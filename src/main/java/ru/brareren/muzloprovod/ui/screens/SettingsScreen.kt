/*
 * Builds the settings screens in Compose: a top-level list of cards that each call a navigation
 * callback, and a playback screen where the user picks one QueueEndAction. SettingsScreen always
 * shows the sources and playback entries, and adds the public shares and safe-content entries only
 * when their callbacks are non-null. Every entry is drawn by the private SettingsItem, which drops
 * the subtitle line when given a blank string. PlaybackSettingsScreen keeps no state of its own.
 * It draws the selection from the action passed in and reports taps through onAction, so the
 * caller must store the choice and recompose with it for the radio buttons to move.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role

import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.QueueEndAction
import ru.brareren.muzloprovod.ui.components.DetailHeader
import ru.brareren.muzloprovod.ui.theme.AppSpacing

/**
 * The two trailing callbacks default to null, so callers that don't support those destinations can
 * leave them out and their cards are not built.
 */
@Composable
fun SettingsScreen(
    onSources: () -> Unit,
    onPlayback: () -> Unit,
    onPublicShares: (() -> Unit)? = null,
    onMeta: (() -> Unit)? = null,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(AppSpacing.page, AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
    ) {
        item { AdaptiveScreenHeader(stringResource(R.string.nav_settings)) }
        item {
            SettingsItem(
                title = stringResource(R.string.nav_sources),
                subtitle = stringResource(R.string.sources_subtitle),
                icon = Icons.Default.Dns,
                onClick = onSources,
            )
        }
        item {
            SettingsItem(
                title = stringResource(R.string.playback_settings),
                subtitle = stringResource(R.string.queue_end_title),
                icon = Icons.Default.PlayCircle,
                onClick = onPlayback,
            )
        }
        // Passing null removes the card from the list rather than showing a disabled one. Both
        // optional cards pass an empty subtitle, so they render with a headline only.
        if (onPublicShares != null) {
            item {
                SettingsItem(
                    title = stringResource(R.string.public_shares),
                    subtitle = "",
                    icon = Icons.Default.Dns,
                    onClick = onPublicShares,
                )
            }
        }
        if (onMeta != null) {
            item {
                SettingsItem(
                    title = stringResource(R.string.safe_content_title),
                    subtitle = "",
                    icon = Icons.Default.Dns,
                    onClick = onMeta,
                )
            }
        }
    }
}

/**
 * The whole card is the click target. Both icons have a null contentDescription, so accessibility
 * services announce only the title and subtitle text.
 */
@Composable
private fun SettingsItem(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium) {
        // A blank subtitle, empty or whitespace-only, maps supportingContent to null so ListItem
        // lays out as a one-line item instead of reserving an empty text slot.
        androidx.compose.material3.ListItem(
            headlineContent = { Text(title) }, supportingContent = if (subtitle.isNotBlank()) {
                { Text(subtitle) }
            } else {
                null
            },
            leadingContent = { Icon(icon, contentDescription = null) },
            trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
            colors = ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
        )
    }
}

/**
 * Shared top for settings sub-screens. DetailHeader gets the general settings label, the back
 * callback and this section's title, and the subtitle sits below it in muted body text.
 */
@Composable
fun SettingsSectionHeader(title: String, subtitle: String, onBack: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
        DetailHeader(stringResource(R.string.nav_settings), onBack, title)
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun PlaybackSettingsScreen(
    action: QueueEndAction,
    onAction: (QueueEndAction) -> Unit,
    onBack: () -> Unit,
) {
    // selectableGroup on the list marks the radio cards as one group for accessibility, so screen
    // readers present them as a single choice.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .selectableGroup(),
        contentPadding = PaddingValues(AppSpacing.page, AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
    ) {
        item {
            SettingsSectionHeader(
                stringResource(R.string.playback_settings),
                stringResource(R.string.playback_settings_subtitle),
                onBack,
            )
        }
        item { AppSpacerMedium() }
        // Emits one card per QueueEndAction entry in declaration order, looked up by index. A new
        // enum entry therefore gets a card without changes here.
        items(QueueEndAction.entries.size) { index ->
            val item = QueueEndAction.entries[index]
            Card(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = action == item,
                            role = Role.RadioButton,
                            onClick = { onAction(item) },
                        )
                        .padding(AppSpacing.large),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // selected is recomputed from the incoming action on each composition, so
                    // tapping only shows a change once the caller passes the new value back.
                    RadioButton(selected = action == item, onClick = null)
                    Spacer(Modifier.width(AppSpacing.medium))
                    Column(verticalArrangement = Arrangement.spacedBy(AppSpacing.small)) {
                        Text(
                            stringResource(
                                if (item == QueueEndAction.Radio) {
                                    R.string.queue_end_radio
                                } else {
                                    R.string.queue_end_stop
                                },
                            ),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            stringResource(
                                if (item == QueueEndAction.Radio) {
                                    R.string.queue_end_radio_hint
                                } else {
                                    R.string.queue_end_stop_hint
                                },
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}
