/*
 * Function object that passes each Song to the view model's choosePlaylistFor.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class ChoosePlaylistFor(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song : Song) = viewModel.choosePlaylistFor(song)
}
