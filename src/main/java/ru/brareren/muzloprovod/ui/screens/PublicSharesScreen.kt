/*
 * Shows the public shares held in AppUiState for the selected server and turns taps into
 * callbacks. Loading, revoking and extending are all left to the caller through onRetry, onRevoke
 * and onExtend. Local state only tracks which share's dialog is open, a clock value for expiry
 * labels and a delayed loading flag. Each dialog finds its share by id in the current list, so it
 * closes by itself when that share leaves state.publicShares. The lifetime and revoke buttons are
 * disabled while state.publicShareMutation is true.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import kotlinx.coroutines.delay
import java.text.DateFormat
import java.util.Date
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.ui.AppUiState
import ru.brareren.muzloprovod.ui.components.DetailHeader
import ru.brareren.muzloprovod.ui.components.ShareLifetimeDialog
import ru.brareren.muzloprovod.ui.theme.ActionRole
import ru.brareren.muzloprovod.ui.theme.AppActionButton
import ru.brareren.muzloprovod.ui.theme.AppElevation
import ru.brareren.muzloprovod.ui.theme.AppSpacing

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PublicSharesScreen(
    state: AppUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onShare: (PublicShare) -> Unit,
    onRevoke: (PublicShare) -> Unit,
    onExtend: (PublicShare, ShareLifetime) -> Unit,
) {
    // Both dialog ids are keyed on selectedServerId, so switching servers closes any open dialog,
    // and null means no dialog is shown. Storing an id rather than the share object lets each
    // dialog always read the latest copy of the share from state.
    var revokeShareId by remember(state.selectedServerId) { mutableStateOf<String?>(null) }
    var extendShareId by remember(state.selectedServerId) { mutableStateOf<String?>(null) }
    // This value is not keyed, and only the ticker loop below changes it, so a label can lag real
    // time by up to 30 seconds. For example, a share expiring ten seconds after the last tick
    // still reads as "expires" until the next tick.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    var showInitialLoading by remember(state.selectedServerId) { mutableStateOf(false) }
    // The loading card appears only when the first load takes longer than a short delay.
    LaunchedEffect(state.publicSharesLoading, state.publicShares.isEmpty()) {
        // The flag is reset first so the card hides as soon as loading ends or items arrive. The
        // effect restarts whenever either key changes, so a load that finishes within 300 ms
        // cancels the pending delay and the card never appears.
        showInitialLoading = false
        if (state.publicSharesLoading && state.publicShares.isEmpty()) {
            delay(300L)
            showInitialLoading = true
        }
    }
    // The list is loaded once each time the screen opens.
    LaunchedEffect(Unit) { onRetry() }
    // Periodically refreshes the current time so expiry labels stay up to date.
    LaunchedEffect(Unit) {
        while (true) {
            delay(30_000L)
            nowMs = System.currentTimeMillis()
        }
    }
    // The formatter is remembered once instead of being rebuilt on every recomposition. It takes
    // the default locale at first composition.
    val formatter: DateFormat = remember {
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(AppSpacing.page, AppSpacing.small),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.medium),
    ) {
        item {
            DetailHeader(
                title = stringResource(R.string.nav_settings),
                onBack = onBack,
                subtitle = stringResource(R.string.public_shares),
            )
        }
        // All three conditions are checked again here because showInitialLoading only drops to
        // false once the effect runs, which is after this composition. Re-checking hides the card
        // in the same frame that loading ends.
        if (showInitialLoading && state.publicSharesLoading && state.publicShares.isEmpty()) {
            item { LoadingCard() }
        }
        // The error is shown above any shares already in the list rather than replacing them.
        state.publicSharesError?.let { error ->
            item {
                Text(error, color = MaterialTheme.colorScheme.error)
                // Retry is disabled while a load or a mutation is running, so this button cannot
                // start a second request alongside one in flight.
                AppActionButton(
                    onClick = onRetry,
                    role = ActionRole.Quiet,
                    enabled = !state.publicSharesLoading && !state.publicShareMutation,
                ) {
                    Text(stringResource(R.string.retry))
                }
            }
        }
        // The empty message needs no load in progress and no error. During a slow first load, an
        // empty list shows the loading card after 300 ms instead of claiming there are no shares.
        if (state.publicShares.isEmpty() && !state.publicSharesLoading && state.publicSharesError == null) {
            item {
                Text(
                    stringResource(R.string.public_shares_empty),
                    modifier = Modifier.padding(vertical = AppSpacing.extraLarge),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Items are keyed by share id, and LazyColumn throws on duplicate keys, so ids must be
        // unique within the list.
        items(state.publicShares, key = { it.id }) { share ->
            Surface(
                tonalElevation = AppElevation.card,
                shape = MaterialTheme.shapes.medium,
                color = MaterialTheme.colorScheme.surfaceContainerLowest,
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(AppSpacing.cardPadding),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.xSmall),
                ) {
                    Text(
                        share.title.ifBlank { stringResource(R.string.public_share_untitled) },
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(AppSpacing.minorBlock))
                    val expiresAt = share.expiresAtMs
                    Text(
                        when {
                            expiresAt == null -> stringResource(R.string.public_share_no_expiration)
                            // Equality counts as expired, so a share whose expiresAt equals nowMs
                            // gets the expired label with its formatted date.
                            expiresAt <= nowMs -> stringResource(R.string.public_share_expired, formatter.format(Date(expiresAt)))
                            else -> stringResource(
                                R.string.public_share_expires,
                                formatter.format(Date(expiresAt)),
                            )
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(AppSpacing.minorBlock))
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(AppSpacing.xSmall)) {
                        // Unlike the other two buttons, sharing is not disabled during a mutation,
                        // because it only calls onShare with the current share.
                        AppActionButton(
                            onClick = { onShare(share) },
                            role = ActionRole.Primary,
                        ) {
                            Text(stringResource(R.string.share_track))
                        }
                        // This only records the id, and the dialog below appears on the next
                        // composition.
                        AppActionButton(
                            onClick = { extendShareId = share.id },
                            role = ActionRole.Quiet,
                            enabled = !state.publicShareMutation,
                        ) {
                            Text(stringResource(R.string.public_share_change_lifetime))
                        }
                        AppActionButton(
                            onClick = { revokeShareId = share.id },
                            role = ActionRole.Destructive,
                            enabled = !state.publicShareMutation,
                        ) {
                            Text(stringResource(R.string.public_share_revoke))
                        }
                    }
                }
            }
        }
    }
    // The dialog lives outside the LazyColumn, so scrolling the item out of view does not remove
    // it. It is dismissed when extendShareId no longer matches any share.
    state.publicShares.firstOrNull { it.id == extendShareId }?.let { share ->
        ShareLifetimeDialog(
            title = share.title.ifBlank { stringResource(R.string.public_share_untitled) },
            onConfirm = { lifetime ->
                extendShareId = null
                onExtend(share, lifetime)
            },
            onDismiss = { extendShareId = null },
            confirmLabel = stringResource(R.string.save),
            dialogTitle = stringResource(R.string.public_share_change_lifetime),
        )
    }
    // Revoking needs this confirmation step. Its confirm button is not gated on
    // publicShareMutation, only the list button that opens it is.
    state.publicShares.firstOrNull { it.id == revokeShareId }?.let { share ->
        AlertDialog(
            onDismissRequest = { revokeShareId = null },
            confirmButton = {
                AppActionButton(
                    onClick = {
                        revokeShareId = null
                        onRevoke(share)
                    },
                    role = ActionRole.Destructive,
                ) {
                    Text(stringResource(R.string.public_share_revoke))
                }
            },
            dismissButton = {
                AppActionButton(
                    onClick = { revokeShareId = null },
                    role = ActionRole.Quiet,
                ) {
                    Text(stringResource(R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.public_share_revoke)) },
            text = { Text(stringResource(R.string.public_share_revoke_hint)) },
        )
    }
}
