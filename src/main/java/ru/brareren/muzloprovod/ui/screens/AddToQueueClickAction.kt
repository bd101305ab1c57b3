/*
 * Wraps one song and an add-to-queue handler as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class AddToQueueClickAction(
    private val onAddToQueue: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = onAddToQueue(item)
}
