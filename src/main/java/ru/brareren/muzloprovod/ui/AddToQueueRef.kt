/*
 * Wraps a view model as a one-argument function that forwards each song it receives to that
 * model's addToQueue.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private class AddToQueueRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "addToQueue", "addToQueue(Lru/brareren/muzloprovod/data/Song;)V", 0),
    (Song) -> Unit {
    override fun invoke(song: Song) {
        (receiver as AppViewModel).addToQueue(song)
    }
}
