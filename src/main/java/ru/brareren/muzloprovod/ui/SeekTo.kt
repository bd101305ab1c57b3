/*
 * Function object that forwards a Long position to the view model's seekTo.
 */
package ru.brareren.muzloprovod.ui

class SeekTo(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(position: Long) = viewModel.seekTo(position)
}
