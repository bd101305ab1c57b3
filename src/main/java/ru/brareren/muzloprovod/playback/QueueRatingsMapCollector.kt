package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.Song

/**
 * Maps each playback state to its account key and queue for the ratings collector.
 */
private class QueueRatingsMapCollector(
    private val collector: FlowCollector<Pair<String, List<Song>>>,
) : FlowCollector<PlaybackState> {
    override suspend fun emit(value: PlaybackState) {
        collector.emit(value.accountKey to value.queue)
    }
}
