package ru.brareren.muzloprovod.ui

/**
 * No-argument function object that calls the view model's toggleQueueShuffle when invoked.
 */
class ToggleQueueShuffle(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleQueueShuffle()
}
