/*
 * Builds a per-track overflow menu whose open state is kept locally and keyed by the song id. Play
 * next and add to queue always appear. Add, remove and radio appear only when their callbacks are
 * non-null, and share appears only when LocalTrackSharing supplies a handler. Each item sets
 * expanded to false before calling its action, so the menu is already closing when the action
 * runs, even if that action opens a dialog or navigates.
 */
package ru.brareren.muzloprovod.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlaylistRemove
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.ui.LocalTrackSharing

/**
 * Overflow menu of one track. A null add, remove or radio action leaves its item out; every item closes
 * the menu before acting.
 */
@Composable
fun TrackActions(
    onPlayNext: () -> Unit,
    onAddToQueue: () -> Unit,
    onAddToPlaylist: (() -> Unit)?,
    onRemoveFromPlaylist: (() -> Unit)? = null,
    removeFromPlaylistLabelRes: Int = R.string.remove_from_playlist,
    onStartRadio: (() -> Unit)?,
    song: Song,
) {
    // Keying remember by song.id drops the open flag when this menu is composed for a different
    // song, so it never opens already expanded for the wrong track.
    var expanded by remember(song.id) { mutableStateOf(false) }
    // The handler is read from the composition rather than taken as a parameter, so a screen that
    // provides it reaches every menu beneath it; the handler receives the Song itself.
    val shareTrack = LocalTrackSharing.current
    Box {
        // The button only ever sets expanded to true; closing goes through onDismissRequest or an
        // item's click.
        IconButton(onClick = { expanded = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = stringResource(R.string.track_actions))
        }
        // Outside taps and back presses call onDismissRequest, which only closes the menu and runs
        // no action.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The leading icons carry no description because the item text already names the
            // action.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.play_next)) },
                leadingIcon = { Icon(Icons.Default.SkipNext, contentDescription = null) },
                onClick = {
                    expanded = false
                    onPlayNext()
                },
            )
            DropdownMenuItem(
                text = { Text(stringResource(R.string.add_to_queue)) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = null) },
                onClick = {
                    expanded = false
                    onAddToQueue()
                },
            )
            onAddToPlaylist?.let { add ->
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.add_to_playlist)) },
                    leadingIcon = { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = null) },
                    onClick = {
                        expanded = false
                        add()
                    },
                )
            }
            // removeFromPlaylistLabelRes is a string resource id that lets a caller relabel this
            // item while keeping the same icon and behaviour. It has no effect when
            // onRemoveFromPlaylist is null.
            onRemoveFromPlaylist?.let { remove ->
                DropdownMenuItem(
                    text = { Text(stringResource(removeFromPlaylistLabelRes)) },
                    leadingIcon = { Icon(Icons.Default.PlaylistRemove, contentDescription = null) },
                    onClick = {
                        expanded = false
                        remove()
                    },
                )
            }
            // onStartRadio has no default value, so every caller must choose explicitly, passing
            // null to hide the item.
            onStartRadio?.let { radio ->
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.start_radio)) },
                    leadingIcon = { Icon(Icons.Default.Radio, contentDescription = null) },
                    onClick = {
                        expanded = false
                        radio()
                    },
                )
            }
            // Sharing is offered only where a sharing handler is provided.
            shareTrack?.let { share ->
                DropdownMenuItem(
                    text = { Text(stringResource(R.string.share_track)) },
                    leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
                    onClick = {
                        expanded = false
                        share(song)
                    },
                )
            }
        }
    }
}
