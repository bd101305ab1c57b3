package ru.brareren.muzloprovod.playback

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to PlaybackController.isAllowed, used as a predicate when moving to the next
 * index.
 */
private class NextIsAllowed(
    receiver: PlaybackController,
) : FunctionReferenceImpl(
    1,
    receiver,
    PlaybackController::class.java,
    "isAllowed",
    "isAllowed(I)Z",
    0,
),
    (Int) -> Boolean {
    override fun invoke(index: Int): Boolean = (receiver as PlaybackController).isAllowed(index)
}
