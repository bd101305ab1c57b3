/*
 * Draws the player's header row: a collapse button on the left, the app name above the server name
 * in the center, and an overflow button on the right that opens PlayerMenu. The bar keeps no state
 * of its own. The caller owns menuExpanded and gets every open or close request through
 * onMenuExpandedChange. The song and the action callbacks are passed down to PlayerMenu, each
 * wrapped so the menu closes first.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.DetailTarget
import ru.brareren.muzloprovod.ui.theme.PlayerDimensions

/**
 * When onAddToPlaylist is null, PlayerMenu gets null as well rather than a wrapper.
 */
@Composable
internal fun PlayerTopBar(
    serverName: String,
    onCollapse: () -> Unit,
    menuExpanded: Boolean,
    onMenuExpandedChange: (Boolean) -> Unit,
    song: Song,
    onDetail: (DetailTarget) -> Unit,
    onAddToPlaylist: (() -> Unit)?,
    onStartRadio: () -> Unit,
    onReplayGain: () -> Unit
) {
    // In a Box the three children overlap and are placed only by align, so the title is centered
    // on the full bar width, not in the space between the two buttons.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(PlayerDimensions.topBarHeight)
    ) {
        IconButton(
            onClick = onCollapse,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(PlayerDimensions.touchTarget)
        ) {
            Icon(
                imageVector = Icons.Default.ExpandMore,
                contentDescription = stringResource(R.string.collapse_player)
            )
        }

        // Capping the column at 208 dp makes both text lines cut off with an ellipsis past that
        // width.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .widthIn(max = 208.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = serverName,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // The overflow button and PlayerMenu share this Box, so both take its CenterEnd placement.
        Box(modifier = Modifier.align(Alignment.CenterEnd)) {
            // A tap only sends true upward; the menu appears once the caller passes menuExpanded
            // back as true.
            IconButton(
                onClick = { onMenuExpandedChange(true) },
                modifier = Modifier.size(PlayerDimensions.touchTarget)
            ) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = stringResource(R.string.more)
                )
            }

            // Every menu action closes the menu before running.
            PlayerMenu(
                expanded = menuExpanded,
                onDismiss = { onMenuExpandedChange(false) },
                song = song,
                onDetail = {
                    onMenuExpandedChange(false)
                    onDetail(it)
                },
                onAddToPlaylist = onAddToPlaylist?.let {
                    {
                        // Here `it` is the non-null onAddToPlaylist captured by let. Closing comes
                        // before the call, so the menu is already closed even if the action
                        // throws.
                        onMenuExpandedChange(false)
                        it()
                    }
                },
                onStartRadio = {
                    onMenuExpandedChange(false)
                    onStartRadio()
                },
                onReplayGain = {
                    onMenuExpandedChange(false)
                    onReplayGain()
                }
            )
        }
    }
}
