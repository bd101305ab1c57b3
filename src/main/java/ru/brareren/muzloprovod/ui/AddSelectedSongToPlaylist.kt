/*
 * Function object that passes each Playlist to the view model's addSelectedSongToPlaylist and
 * returns nothing.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Playlist

class AddSelectedSongToPlaylist(private val viewModel: AppViewModel) : (Playlist) -> Unit {
    override fun invoke(playlist : Playlist) = viewModel.addSelectedSongToPlaylist(playlist)
}
