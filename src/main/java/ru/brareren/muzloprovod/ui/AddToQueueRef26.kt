/*
 * Holds an AppViewModel and forwards each song it is invoked with to addToQueue.
 */
package ru.brareren.muzloprovod.ui

private class AddToQueueRef26(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.addToQueue(song)
}
