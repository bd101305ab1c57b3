/*
 * Fetches songs similar to a seed song on the IO dispatcher and merges them into the controller's
 * playback state, but only if the radio session, radio flag and server account are unchanged. New
 * ids are marked seen and resume state is saved. Playback restarts if it stopped at the end
 * waiting for songs. An empty result or a failure either ends the queue or sets a retry delay.
 */
package ru.brareren.muzloprovod.playback

import androidx.media3.common.Player
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey

internal suspend fun extendRadio(
    controller: PlaybackController,
    session: Long,
    profile: ServerProfile,
    seed: Song,
    excluded: Set<String>,
) {
    try {
        val songs =
            withContext(Dispatchers.IO) {
                controller.musicLibrary.radioSongs(
                    profile,
                    seed,
                    controller.appContext.getString(R.string.unknown_title),
                    controller.appContext.getString(R.string.unknown_artist),
                    excludedIds = excluded,
                )
            }
        // The fetch can outlast a session change, a radio toggle or an account switch, so stale
        // results are dropped.
        if (session != controller.radioSession || !controller.radioEnabled || controller.server?.accountKey() != profile.accountKey()) {
            return
        }
        val updated = controller._state.value.appendRadioSongs(songs, controller.radioSeenIds)
        // Getting back the same state object is treated as nothing appended.
        if (updated === controller._state.value) {
            if (controller.automaticRadio && controller.radioWaitingAtEnd) {
                controller.finishQueue(R.string.queue_radio_unavailable)
            } else {
                // Local sources get Long.MAX_VALUE as the retry delay; other sources get 60000 ms.
                controller.radioRetryDelayMs = if (profile.type == SourceType.Local) Long.MAX_VALUE else 60_000L
            }
            return
        }
        // Taken before addAll, so only ids not seen before are recorded.
        val addedIds = updated.queue.map { it.id }.filterNot(controller.radioSeenIds::contains)
        controller.radioSeenIds.addAll(addedIds)
        controller._state.value = updated
        controller.originalOrder = updated.queue.map { it.id }
        controller.radioRetryDelayMs = 0L
        controller.saveResume(force = true)
        // Example: currentIndex 9 with the new lastIndex 14 moves to item 10 at position 0 and
        // plays.
        if (controller.radioWaitingAtEnd &&
            controller.player.playbackState == Player.STATE_ENDED &&
            updated.currentIndex < updated.queue.lastIndex
        ) {
            controller.radioWaitingAtEnd = false
            controller._state.value =
                controller._state.value.copy(
                    currentIndex = controller._state.value.currentIndex + 1,
                    positionMs = 0L,
                )
            controller.prepareCurrent(play = true)
        }
    } catch (error: CancellationException) {
        // Rethrown so cancellation is not swallowed by the generic handler below.
        throw error
    } catch (_: Exception) {
        if (session == controller.radioSession && controller.automaticRadio && controller.radioWaitingAtEnd) {
            controller.finishQueue(R.string.queue_radio_unavailable)
        }
    }
}
