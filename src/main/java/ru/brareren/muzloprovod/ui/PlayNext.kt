/*
 * Function object that passes each Song to the view model's playNext.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class PlayNext(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song : Song) = viewModel.playNext(song)
}
