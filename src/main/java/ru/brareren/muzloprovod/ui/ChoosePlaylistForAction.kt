/*
 * Exposes the view model's playlist-choosing step as a (Song) -> Unit value, passing the song
 * straight through.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/** Choose a playlist for `song`. */
private class ChoosePlaylistForAction(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.choosePlaylistFor(song)
    }
}
