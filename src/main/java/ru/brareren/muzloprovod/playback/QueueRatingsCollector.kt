package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.Song

/**
 * Refreshes queue ratings for the current server on each queue change; the account key in the pair
 * goes unused.
 */
private class QueueRatingsCollector(
    private val controller: PlaybackController,
) : FlowCollector<Pair<String, List<Song>>> {
    override suspend fun emit(value: Pair<String, List<Song>>) {
        controller.queueRatings.update(
            controller.server,
            value.second.map { it.id },
            value.second,
        )
    }
}
