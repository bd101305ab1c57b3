/*
 * Invoking this function object with a song hands that song to the held view model's addToQueue.
 */
package ru.brareren.muzloprovod.ui

private class AddToQueueRef34(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.addToQueue(song)
}
