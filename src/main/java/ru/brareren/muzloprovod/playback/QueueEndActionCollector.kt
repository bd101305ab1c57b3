package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.QueueEndAction

/**
 * Switching to Stop disables automatic radio at once instead of on the next queue end.
 */
private class QueueEndActionCollector(
    private val controller: PlaybackController,
) : FlowCollector<QueueEndAction> {
    override suspend fun emit(value: QueueEndAction) {
            controller.queueEndAction = value
            if (value == QueueEndAction.Stop && controller.automaticRadio) {
                controller.radioJob?.cancel()
                // Bumping the session makes any in-flight radio fetch discard its result.
                controller.radioSession++
                if (controller.radioWaitingAtEnd) {
                    controller.finishQueue(R.string.queue_finished)
                }
                controller.radioEnabled = false
                controller.automaticRadio = false
            }
    }
}
