/*
 * Syncs lyrics on every playback update, and stamps the current time for songs that start playing.
 */
package ru.brareren.muzloprovod.ui

import kotlinx.coroutines.flow.FlowCollector

import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.playback.PlaybackState

internal class PlaybackStateCollector(
    private val model: AppViewModel,
) : FlowCollector<PlaybackState> {
    override suspend fun emit(value: PlaybackState) {
        model.syncCurrentLyrics(value)
        val song = value.currentSong
        // Only the selected server's account counts, and a repeat emission overwrites that song's
        // earlier time.
        if (value.isPlaying && song != null && value.accountKey == model._uiState.value.selectedServer?.accountKey()) {
            model.recentlyStarted[song.id] = System.currentTimeMillis()
        }
    }
}
