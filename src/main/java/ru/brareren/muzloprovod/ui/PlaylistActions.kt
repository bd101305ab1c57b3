/*
 * Runs playlist edits against a music server and mirrors their results in a shared UI state flow.
 * Each public action reads the current AppUiState and returns early unless a server, a target and
 * a free busy flag are present. It then sets that flag and launches a coroutine in the given scope
 * that calls MusicLibrary. When the call returns, isCurrent checks that the same account, and
 * where relevant the same playlist screen or picker song, is still selected before results,
 * messages or errors are written back. The busy flag is cleared in finally, and most successful
 * edits then reload the playlist list from the server.
 */
package ru.brareren.muzloprovod.ui

import android.app.Application
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.MusicLibrary
import ru.brareren.muzloprovod.data.Playlist
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey

/**
 * Holds no state of its own beyond the constructor values. queue supplies the songs for
 * saveQueueAsPlaylist, and favoriteStates is applied to song lists that come back from the server
 * or are restored after a failure.
 */
class PlaylistActions(
    private val application: Application,
    private val scope: CoroutineScope,
    private val client: MusicLibrary,
    private val _uiState: MutableStateFlow<AppUiState>,
    private val queue: () -> List<Song>,
    private val favoriteStates: (Collection<Song>) -> List<Song>
) {
    /**
     * Opens the playlist picker by setting playlistTargetSong. With any other source type, or with
     * no server selected, the call does nothing.
     */
    fun choosePlaylistFor(song: Song) {
        if (_uiState.value.selectedServer?.type == SourceType.Navidrome) {
            update { it.copy(playlistTargetSong = song) }
        }
    }

    fun dismissPlaylistPicker() = update {
        it.copy(playlistTargetSong = null)
    }

    fun addSelectedSongToPlaylist(playlist: Playlist) {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val song = state.playlistTargetSong ?: return
        // Only one picker or detail edit may run at a time, and playlistMutationInProgress is the
        // shared guard checked here and in the other detail actions.
        if (state.playlistMutationInProgress || server.type != SourceType.Navidrome) return
        update { it.copy(playlistMutationInProgress = true) }
        scope.launch {
            try {
                client.addSongToPlaylist(server, playlist.id, song.id)
                // If the user switched accounts while the request ran, the result is dropped
                // instead of being written into another account's state.
                if (!isCurrent(server)) return@launch
                update {
                    // The song is appended locally only when the open detail view is the playlist
                    // it was added to. Adding to playlist p while viewing p shows the song at the
                    // end, while viewing another playlist leaves that playlist's songs untouched.
                    it.copy(
                        playlistTargetSong = null,
                        detailSongs = if ((it.detailTarget as? DetailTarget.Playlist)?.id == playlist.id)
                            it.detailSongs + song else it.detailSongs,
                        actionMessage = application.getString(R.string.added_to_playlist, song.title, playlist.name)
                    )
                }
                refreshPlaylistsAfterMutation(server)
            } catch (cancelled: CancellationException) {
                // CancellationException is an Exception, so it is rethrown here. This lets scope
                // cancellation stop the coroutine instead of being reported as a failed update.
                throw cancelled
            } catch (_: Exception) {
                if (isCurrent(server)) update { it.copy(actionError = application.getString(R.string.playlist_update_failed)) }
            } finally {
                // The flag is cleared only while the same account is still selected.
                if (isCurrent(server)) update { it.copy(playlistMutationInProgress = false) }
            }
        }
    }

    /**
     * index is a position in detailSongs and is sent to the server as is, so the local list and
     * the server's list must be in the same order for the right track to be removed.
     */
    fun removePlaylistTrack(index: Int) {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val playlist = state.detailTarget as? DetailTarget.Playlist ?: return
        // An index outside detailSongs, such as 3 in a list of three songs, is ignored.
        if (index !in state.detailSongs.indices || state.playlistMutationInProgress) return
        update { it.copy(playlistMutationInProgress = true) }
        scope.launch {
            try {
                client.removeSongFromPlaylist(server, playlist.id, index)
                if (!isCurrent(server, playlist)) return@launch
                update {
                    // The index is checked again because detailSongs may have changed while the
                    // request ran. Without this check, removeAt could throw.
                    val songs = it.detailSongs.toMutableList().apply { if (index in indices) removeAt(index) }
                    it.copy(detailSongs = songs)
                }
                refreshPlaylistsAfterMutation(server)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                if (isCurrent(server)) update { it.copy(actionError = application.getString(R.string.playlist_update_failed)) }
            } finally {
                if (isCurrent(server)) update { it.copy(playlistMutationInProgress = false) }
            }
        }
    }

    /**
     * Applies the new order on screen at once and only then syncs the server, rolling the screen
     * back if the sync fails.
     */
    fun reorderPlaylistTracks(reordered: List<Song>) {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val playlist = state.detailTarget as? DetailTarget.Playlist ?: return
        val original = state.detailSongs
        val originalIds = original.map { it.id }
        val reorderedIds = reordered.map { it.id }
        // Skips a no-op or an invalid list. For original ids [a, b, c], [c, a, b] passes and [a,
        // b, c] returns as unchanged. [a, b] or [a, b, d] returns because the sorted ids differ,
        // so a reorder may only permute the same ids.
        if (
            state.playlistMutationInProgress ||
            server.type != SourceType.Navidrome ||
            reorderedIds == originalIds ||
            reorderedIds.sorted() != originalIds.sorted()
        ) return
        update { it.copy(playlistMutationInProgress = true, detailSongs = reordered) }
        scope.launch {
            try {
                // The server's current contents are fetched first, so a playlist edited elsewhere
                // in the meantime is not overwritten with a stale order.
                val serverState = client.playlistSongs(
                    server = server,
                    id = playlist.id,
                    unknownTitle = unknownTitle(),
                    unknownArtist = unknownArtist()
                )
                // Only replace the order when the server still holds the original one.
                if (serverState.map { it.id } == originalIds) {
                    client.replacePlaylistSongs(server, playlist.id, reorderedIds)
                } else {
                    // On a mismatch the screen shows the server's order instead of the local
                    // reorder, together with an error.
                    if (isCurrent(server, playlist)) {
                        update {
                            it.copy(
                                detailSongs = favoriteStates(serverState),
                                actionError = application.getString(R.string.playlist_update_failed)
                            )
                        }
                    }
                    return@launch
                }
                // Only the account is checked here, because the playlist list belongs to the
                // account and not to the open screen.
                if (!isCurrent(server)) return@launch
                refreshPlaylistsAfterMutation(server)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                // Restores the order from before the reorder, passed through favoriteStates, when
                // the same playlist is still open.
                if (isCurrent(server, playlist)) update {
                    it.copy(
                        detailSongs = favoriteStates(original),
                        actionError = application.getString(R.string.playlist_update_failed)
                    )
                }
            } finally {
                if (isCurrent(server)) update { it.copy(playlistMutationInProgress = false) }
            }
        }
    }

    fun renamePlaylist(name: String) {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val playlist = state.detailTarget as? DetailTarget.Playlist ?: return
        val cleanName = name.trim()
        // Blank names and names equal to the current one after trimming send no request, such as "
        // Mix " for a playlist called "Mix".
        if (cleanName.isEmpty() || cleanName == playlist.name || state.playlistMutationInProgress) return
        update { it.copy(playlistMutationInProgress = true) }
        scope.launch {
            try {
                client.renamePlaylist(server, playlist.id, cleanName)
                // Requires the same playlist screen, because detailTarget is replaced below with
                // one carrying the new name.
                if (!isCurrent(server, playlist)) return@launch
                update {
                    it.copy(
                        playlists = it.playlists.map { item ->
                            if (item.id == playlist.id) item.copy(name = cleanName) else item
                        },
                        actionMessage = application.getString(R.string.playlist_renamed),
                        detailTarget = DetailTarget.Playlist(playlist.id, cleanName)
                    )
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                if (isCurrent(server)) update { it.copy(actionError = application.getString(R.string.playlist_update_failed)) }
            } finally {
                if (isCurrent(server)) update { it.copy(playlistMutationInProgress = false) }
            }
        }
    }

    fun deletePlaylist() {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val playlist = state.detailTarget as? DetailTarget.Playlist ?: return
        // Delete clears the flag in both outcomes itself, since the success path already resets the
        // whole detail view; finally clears it when the playlist's screen was left meanwhile.
        if (state.playlistMutationInProgress) return
        update { it.copy(playlistMutationInProgress = true) }
        scope.launch {
            try {
                client.deletePlaylist(server, playlist.id)
                // Success clears the detail view and returns to the home screen, but only if the
                // deleted playlist is still the one open.
                if (!isCurrent(server, playlist)) return@launch
                update {
                    it.copy(
                        playlists = it.playlists.filterNot { item -> item.id == playlist.id },
                        screen = Screen.Home,
                        detailTarget = null,
                        detailSongs = emptyList(),
                        playlistMutationInProgress = false,
                        actionMessage = application.getString(R.string.playlist_deleted)
                    )
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                if (isCurrent(server)) update {
                    it.copy(
                        actionError = application.getString(R.string.playlist_update_failed),
                        playlistMutationInProgress = false
                    )
                }
            } finally {
                if (isCurrent(server)) update { it.copy(playlistMutationInProgress = false) }
            }
        }
    }

    /**
     * Saves every song from queue() under name. An empty queue or a blank name does nothing.
     */
    fun saveQueueAsPlaylist(name: String) {
        createPlaylist(name, songs = queue(), origin = CreationOrigin.Queue)
    }

    fun createPlaylistForSelectedSong(name: String) {
        val song = _uiState.value.playlistTargetSong ?: return
        createPlaylist(name, songs = listOf(song), origin = CreationOrigin.Picker(song))
    }

    /**
     * Queue saves and picker creations use separate busy flags, playlistSaving and
     * playlistMutationInProgress. A queue save can therefore run while a picker edit is in
     * progress, and the other way round.
     */
    private fun createPlaylist(name: String, songs: List<Song>, origin: CreationOrigin) {
        val state = _uiState.value
        val server = state.selectedServer ?: return
        val cleanName = name.trim()
        val busy = when (origin) {
            CreationOrigin.Queue -> state.playlistSaving
            is CreationOrigin.Picker -> state.playlistMutationInProgress
        }
        if (server.type != SourceType.Navidrome || songs.isEmpty() || cleanName.isEmpty() || busy) return
        update {
            when (origin) {
                CreationOrigin.Queue -> it.copy(playlistSaving = true)
                is CreationOrigin.Picker -> it.copy(playlistMutationInProgress = true)
            }
        }
        scope.launch {
            try {
                client.createPlaylist(server, cleanName, songs.map { it.id })
                // For the picker, the result applies only while the same song is still the picker
                // target.
                if (!isCurrent(server, origin)) return@launch
                update {
                    it.copy(
                        actionMessage = when (origin) {
                            CreationOrigin.Queue -> application.getString(R.string.playlist_saved, cleanName)
                            is CreationOrigin.Picker -> application.getString(
                                R.string.added_to_playlist,
                                origin.song.title,
                                cleanName
                            )
                        },
                        playlistTargetSong = if (origin is CreationOrigin.Picker) null else it.playlistTargetSong
                    )
                }
                // The refresh has its own try, so a failed reload is not reported as a failed save
                // after the playlist already exists.
                try {
                    val remotePlaylists = client.playlists(server)
                    if (isCurrent(server)) update { it.copy(playlists = remotePlaylists) }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (_: Exception) {
                    // The playlist was created; a failed refresh keeps the current list.
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                if (isCurrent(server, origin)) update {
                    it.copy(actionError = application.getString(R.string.playlist_save_failed))
                }
            } finally {
                if (isCurrent(server)) update {
                    when (origin) {
                        CreationOrigin.Queue -> it.copy(playlistSaving = false)
                        is CreationOrigin.Picker -> it.copy(playlistMutationInProgress = false)
                    }
                }
            }
        }
    }

    /**
     * Reloads the playlist list from the server after an edit and swallows every error except
     * cancellation.
     */
    private suspend fun refreshPlaylistsAfterMutation(server: ServerProfile) {
        try {
            val remote = client.playlists(server)
            if (isCurrent(server)) update { it.copy(playlists = remote) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (_: Exception) {
            // A failed refresh keeps the current list.
        }
    }

    /**
     * Fallback strings passed to playlistSongs for songs without a title or artist.
     */
    private fun unknownTitle() = application.getString(R.string.unknown_title)
    private fun unknownArtist() = application.getString(R.string.unknown_artist)

    /**
     * Compares accounts by accountKey. With a target, it also requires detailTarget to equal that
     * target, so a job started on one playlist screen does not write into another.
     */
    private fun isCurrent(server: ServerProfile, target: DetailTarget.Playlist? = null): Boolean {
        val current = _uiState.value
        return current.selectedServer?.accountKey() == server.accountKey() &&
            (target == null || current.detailTarget == target)
    }

    /**
     * Queue creations depend only on the account. Picker creations also need playlistTargetSong to
     * still equal the song they were started for.
     */
    private fun isCurrent(server: ServerProfile, origin: CreationOrigin): Boolean {
        if (!isCurrent(server)) return false
        return origin !is CreationOrigin.Picker ||
            _uiState.value.playlistTargetSong == origin.song
    }

    /**
     * Replaces the whole state with block's copy of the current value, so fields the block does
     * not set keep their values.
     */
    private fun update(block: (AppUiState) -> AppUiState) {
        _uiState.value = block(_uiState.value)
    }
}
