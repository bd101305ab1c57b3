/*
 * Passes the songs for a playlist draft through withFavoriteStates and returns a list.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private fun AppViewModel.toPlaylistDraftSongs(songs: Collection<Song>): List<Song> = withFavoriteStates(songs)
