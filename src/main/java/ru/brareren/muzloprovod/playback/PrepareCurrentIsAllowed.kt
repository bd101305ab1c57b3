package ru.brareren.muzloprovod.playback

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to PlaybackController.isAllowed, used as an index predicate while preparing the
 * current song.
 */
private class PrepareCurrentIsAllowed(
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
