/*
 * Function object that passes each Song to the view model's startRadio.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class StartRadio(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song : Song) = viewModel.startRadio(song)
}
