package ru.brareren.muzloprovod.playback

import androidx.media3.common.Tracks
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to Tracks.Group.isTrackSelected, usable wherever an (Int) -> Boolean
 * predicate is expected.
 */
private class TrackSelectedReference(
    receiver: Tracks.Group,
) : FunctionReferenceImpl(
    1,
    receiver,
    Tracks.Group::class.java,
    "isTrackSelected",
    "isTrackSelected(I)Z",
    0,
),
    (Int) -> Boolean {
    override fun invoke(index: Int): Boolean = (receiver as Tracks.Group).isTrackSelected(index)
}
