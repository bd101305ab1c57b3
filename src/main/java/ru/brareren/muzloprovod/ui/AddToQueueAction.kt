/*
 * Wraps the view model's queue-append call as a (Song) -> Unit value, so it can be passed as a
 * callback.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/** Add `song` to the queue. */
private class AddToQueueAction(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.addToQueue(song)
    }
}
