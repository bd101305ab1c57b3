package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.QueueRatingState

/**
 * Applies each content filter update to the state and re-prepares the current song when it is no
 * longer playable.
 */
private class ContentFilterCollector(
    private val controller: PlaybackController,
) : FlowCollector<QueueRatingState> {
    override suspend fun emit(value: QueueRatingState) {
        controller.filterState = value
        // Ratings belong to one account; a state for another account gets an empty map so stale
        // ratings never show.
        controller._state.value = controller._state.value.copy(
            contentFilterEnabled = value.enabled,
            queueRatings = if (value.account == controller._state.value.accountKey) value.ratings else emptyMap(),
        )
        if (controller._state.value.currentSong == null) {
            return
        }
        val current = controller._state.value.currentIndex
        // A blocked filter forces re-preparation even if the current index is now allowed, so
        // playback can resume.
        if (controller.isAllowed(current) && !controller.filterBlocked) {
            return
        }
        // While blocked, the play request and position saved at block time win over the live
        // player values.
        val play =
            if (controller.filterBlocked) {
                controller.filterPlayRequested
            } else {
                controller.player.playWhenReady || controller._state.value.isReconnecting
            }
        val position =
            if (controller.filterBlocked) {
                controller.filterPositionMs
            } else {
                controller._state.value.positionMs
            }
        controller.prepareCurrent(play, position)
    }
}
