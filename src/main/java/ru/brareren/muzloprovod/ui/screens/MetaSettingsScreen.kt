/*
 * Two Compose UIs: a settings list with one switch for the safe content filter, and a dialog that
 * collects a base URL and password and registers them against a Navidrome server profile before
 * they can be saved. Both are stateless toward the caller: each change goes out through callbacks,
 * and busy flags, errors and messages come back in through parameters or MetaUiState. In the
 * dialog, a successful registration callback must come before Save is enabled, and any edit to the
 * URL or password withdraws that approval.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.ui.MetaUiState
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppSpacing
import ru.brareren.muzloprovod.ui.theme.AppActionButton

/** Settings screen with the safe content filter switch. */
@Composable
fun MetaSettingsScreen(
    onBack: () -> Unit,
    enabled: Boolean,
    onFilter: (Boolean) -> Unit,
    error: String? = null
) {
    // The switch shows only the passed-in enabled value, so it moves only after the caller handles
    // onFilter and recomposes with the new value.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(AppSpacing.page),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.section)
    ) {
        item {
            SettingsSectionHeader(
                stringResource(R.string.safe_content_title),
                stringResource(R.string.safe_content_help),
                onBack
            )
        }
        item {
            Card(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium) {
                ListItem(
                    headlineContent = { Text(stringResource(R.string.safe_content_filter)) },
                    supportingContent = { Text(stringResource(R.string.safe_content_filter_help)) },
                    trailingContent = { Switch(checked = enabled, onCheckedChange = onFilter) },
                    colors = ListItemDefaults.colors(
                        containerColor = MaterialTheme.colorScheme.surfaceContainer
                    )
                )
            }
        }
        // The error row is added as an extra item only when error is non-null, so a null error
        // leaves just the header and the switch card.
        error?.let {
            item { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * The dialog's flow is to edit fields, then register against a chosen Navidrome profile, then
 * save. The registered flag ties the last two steps to the exact URL and password that were
 * registered.
 */
@Composable
fun MetaConnectionDialog(
    state: MetaUiState,
    servers: List<ServerProfile>,
    onSave: (String, String, () -> Unit) -> Unit,
    onRegister: (String, String, ServerProfile, (Boolean) -> Unit) -> Unit,
    onDismiss: () -> Unit
) {
    // Keyed on state.baseUrl, the local text keeps the user's edits until the state reports a
    // different URL, which replaces them.
    var baseUrl by remember(state.baseUrl) { mutableStateOf(state.baseUrl) }
    // The password always starts empty and is cleared again whenever the stored URL or the
    // configured flag changes.
    var password by remember(state.baseUrl, state.configured) { mutableStateOf("") }
    var chooser by remember { mutableStateOf(false) }
    val navidrome = servers.filter { it.type == SourceType.Navidrome }
    // Keyed on the local fields, so any keystroke resets approval. For example, a successful
    // registration followed by typing one character into the password sets registered back to
    // false and disables Save again.
    var registered by remember(baseUrl, password) { mutableStateOf(false) }
    // A blank password is accepted only when state.configured is true, matching the hint that an
    // existing token is kept.
    val canRegister = baseUrl.isNotBlank() && (state.configured || password.isNotBlank()) && !state.busy
    // registered is cleared before the call, so Save stays disabled until onRegister reports
    // success through its Boolean callback.
    fun registerWith(server: ServerProfile) {
        registered = false
        onRegister(baseUrl, password, server) { registered = it }
    }
    // The chooser is a second AlertDialog drawn on top of the main one. It is opened only by the
    // register button when more than one Navidrome profile exists.
    if (chooser) {
        AlertDialog(
            onDismissRequest = { chooser = false },
            confirmButton = {},
            dismissButton = {
                AppActionButton(
                    onClick = { chooser = false },
                    role = ActionRole.Quiet
                ) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.meta_choose_navidrome)) },
            text = {
                Column(
                    Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
                ) {
                    // Each choice closes the chooser first and then registers with that profile.
                    // The choices are disabled while state.busy is true.
                    navidrome.forEach { server ->
                        AppActionButton(
                            onClick = {
                                chooser = false
                                registerWith(server)
                            },
                            role = ActionRole.Secondary,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.busy
                        ) { Text(server.name) }
                    }
                }
            }
        )
    }
    // Tapping outside or pressing back is ignored while state.busy is true, so the dialog cannot
    // close during a request.
    AlertDialog(
        onDismissRequest = { if (!state.busy) onDismiss() },
        title = { Text(stringResource(R.string.meta_title)) },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.medium)
            ) {
                OutlinedTextField(
                    value = baseUrl,
                    onValueChange = { baseUrl = it },
                    label = { Text(stringResource(R.string.meta_url)) },
                    singleLine = true,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Uri)
                )
                // Input is masked. When a token is already configured, the supporting text
                // explains that leaving the field blank keeps it.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(stringResource(R.string.meta_token)) },
                    singleLine = true,
                    enabled = !state.busy,
                    modifier = Modifier.fillMaxWidth(),
                    visualTransformation = PasswordVisualTransformation(),
                    supportingText = if (state.configured) {
                        { Text(stringResource(R.string.meta_token_keep)) }
                    } else null,
                    keyboardOptions = KeyboardOptions(autoCorrectEnabled = false, keyboardType = KeyboardType.Password)
                )
                // Error and message are shown independently, so both can appear at once.
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                state.message?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (state.busy) CircularProgressIndicator()
                // With exactly one Navidrome profile, registration starts at once. With two or
                // more, the chooser opens. With none, the button is disabled, so the chooser
                // branch is never reached empty.
                AppActionButton(
                    onClick = {
                        if (navidrome.size == 1) registerWith(navidrome.single()) else chooser = true
                    },
                    role = ActionRole.Secondary,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canRegister && navidrome.isNotEmpty()
                ) { Text(stringResource(R.string.meta_register_navidrome)) }
                when {
                    // The missing-server hint takes precedence, and the registration reminder
                    // shows only when at least one profile exists.
                    navidrome.isEmpty() -> R.string.meta_add_navidrome
                    !registered -> R.string.meta_register_required
                    else -> null
                }?.let {
                    Text(stringResource(it), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            AppActionButton(
                onClick = { onSave(baseUrl, password, onDismiss) },
                role = ActionRole.Primary,
                enabled = !state.busy && registered && canRegister
            ) {
                // The confirm label is Save for an existing configuration and Connect for a first
                // setup. Either way, onSave receives onDismiss, so closing is left to the caller
                // after saving.
                Text(
                    stringResource(
                        if (state.configured) R.string.save else R.string.meta_connect
                    )
                )
            }
        },
        dismissButton = {
            AppActionButton(
                onClick = onDismiss,
                role = ActionRole.Quiet,
                enabled = !state.busy
            ) { Text(stringResource(R.string.cancel)) }
        }
    )
}
