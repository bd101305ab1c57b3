package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.Song

/**
 * Flow adapter that exposes PlaybackState updates as account key and queue pairs.
 */
private class QueueRatingsMapFlow(
    private val source: Flow<PlaybackState>,
) : Flow<Pair<String, List<Song>>> {
    override suspend fun collect(collector: FlowCollector<Pair<String, List<Song>>>) {
        source.collect(QueueRatingsMapCollector(collector))
    }
}
