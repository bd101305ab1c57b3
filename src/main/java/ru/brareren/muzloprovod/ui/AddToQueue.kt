/*
 * Function object that hands each Song to the view model's addToQueue.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class AddToQueue(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song : Song) = viewModel.addToQueue(song)
}
