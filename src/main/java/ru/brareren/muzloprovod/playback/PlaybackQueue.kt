/*
 * Pure functions on PlaybackState that return a new state for each queue edit, or the same
 * instance when the edit does not apply, which the controller tests with === to skip saving. After
 * each edit they look up the current song by id so currentIndex keeps pointing at it, and several
 * edits also turn shuffle off. Radio appends recommendations and trims old history, and the last
 * function picks songs for prefetching.
 */
package ru.brareren.muzloprovod.playback

import ru.brareren.muzloprovod.data.Song

/**
 * Example: [A,B,C,D] playing B at 1, moving 0 to 2 gives [B,C,A,D], and B's index drops to 0.
 */
fun PlaybackState.moveQueueItem(fromIndex: Int, toIndex: Int): PlaybackState {
    if (fromIndex !in queue.indices || toIndex !in queue.indices || fromIndex == toIndex) return this

    val reordered = queue.toMutableList()
    reordered.add(toIndex, reordered.removeAt(fromIndex))
    val newCurrentIndex = when {
        currentIndex == fromIndex -> toIndex
        fromIndex < currentIndex && currentIndex <= toIndex -> currentIndex - 1
        toIndex <= currentIndex && currentIndex < fromIndex -> currentIndex + 1
        else -> currentIndex
    }
    return copy(queue = reordered, currentIndex = newCurrentIndex)
}

/**
 * Removes any existing copy of the song, then inserts it after the current song or at the end:
 * [A,B,C] playing B, adding A to play next gives [B,A,C] with index 0.
 */
fun PlaybackState.enqueue(song: Song, playNext: Boolean): PlaybackState {
    val currentSong = currentSong ?: return this
    // Enqueuing the song that is playing changes nothing.
    if (song.id == currentSong.id) return this

    val updatedQueue = queue
        .filterNot { it.id == song.id }
        .toMutableList()
    val currentQueueIndex = updatedQueue.indexOfFirst { it.id == currentSong.id }
    val insertionIndex = if (playNext) {
        (currentQueueIndex + 1).coerceAtMost(updatedQueue.size)
    } else {
        updatedQueue.size
    }
    updatedQueue.add(insertionIndex, song)
    return copy(queue = updatedQueue, currentIndex = currentQueueIndex, shuffleEnabled = false)
}

/**
 * The index is clamped, so index 10 in a three-song queue appends at 3; with no current song the
 * index becomes 0.
 */
fun PlaybackState.restoreQueueItemAt(song: Song, index: Int): PlaybackState {
    if (queue.any { it.id == song.id }) return this
    val updatedQueue = queue.toMutableList()
    updatedQueue.add(index.coerceIn(0, updatedQueue.size), song)
    val newCurrentIndex = currentSong
        ?.let { currentSong -> updatedQueue.indexOfFirst { it.id == currentSong.id } }
        ?: 0
    return copy(queue = updatedQueue, currentIndex = newCurrentIndex, shuffleEnabled = false)
}

fun PlaybackState.keepOnlyCurrentTrack(): PlaybackState {
    val currentSong = currentSong ?: return this
    // A queue of one song or none is left as is.
    if (queue.size <= 1) return this
    return copy(queue = listOf(currentSong), currentIndex = 0, shuffleEnabled = false)
}

/**
 * Applies only when the account and current song still match: [A,B,C] playing B, cleared to [B],
 * then D added gives [A,B,C,D] at index 1.
 */
fun PlaybackState.restoreClearedQueue(previous: PlaybackState): PlaybackState {
    val currentSong = currentSong ?: return this
    if (accountKey != previous.accountKey || currentSong.id != previous.currentSong?.id) return this

    val queueById = queue.associateBy { it.id }
    val retainedIds = previous.queue.map { it.id }.toHashSet()
    // Songs still queued keep their current version, such as an updated star, instead of the saved
    // copy.
    val restoredClearedQueue = previous.queue.map { queueById[it.id] ?: it }
    val retainedCurrentSongCopies = queue.filterNot { it.id in retainedIds }
    val updatedQueue = restoredClearedQueue + retainedCurrentSongCopies
    return copy(
        queue = updatedQueue,
        currentIndex = updatedQueue.indexOfFirst { it.id == currentSong.id },
        shuffleEnabled = false,
    )
}

/**
 * Removing the current song makes the song now at that index current, or the new last one: [A,B,C]
 * playing C, removing 2 gives [A,B] at index 1.
 */
fun PlaybackState.removeQueueItemAt(index: Int): PlaybackState {
    if (index !in queue.indices) return this

    val currentSongId = currentSong?.id
    val updatedQueue = queue.toMutableList()
    updatedQueue.removeAt(index)
    val newCurrentIndex = when {
        updatedQueue.isEmpty() -> -1
        queue[index].id != currentSongId -> updatedQueue.indexOfFirst { it.id == currentSongId }
        else -> index.coerceAtMost(updatedQueue.lastIndex)
    }

    return copy(queue = updatedQueue, currentIndex = newCurrentIndex, shuffleEnabled = false)
}

/**
 * Adds only new, unseen recommendations that are not already queued; returns the same instance
 * when none remain.
 */
fun PlaybackState.appendRadioSongs(
    recommendations: List<Song>,
    seenIds: Set<String>,
    playedHistoryLimit: Int = 20,
): PlaybackState {
    if (currentSong == null) return this

    val radioQueue = recommendations
        .distinctBy { it.id }
        .filterNot { it.id in seenIds }
        .filter { song -> queue.none { it.id == song.id } }
    if (radioQueue.isEmpty()) return this

    // Trim already played songs beyond the history limit before appending.
    val removableHistoryCount = (currentIndex - playedHistoryLimit).coerceAtLeast(0)
    return copy(
        queue = queue.drop(removableHistoryCount) + radioQueue,
        currentIndex = currentIndex - removableHistoryCount,
    )
}

fun PlaybackState.replaceQueueForRadio(
    queue: List<Song>,
    seedId: String,
): PlaybackState {
    // Applies only if the seed is still playing and appears in the new queue.
    if (currentSong?.id != seedId) return this
    val newIndex = queue.indexOfFirst { it.id == seedId }
    if (newIndex < 0) return this
    return copy(queue = queue, currentIndex = newIndex, shuffleEnabled = false, repeatMode = RepeatMode.Off)
}

/**
 * With repeat All the search wraps to the start: [A,B,C] at index 2 gives [A,B]; the current song
 * and duplicate ids are skipped.
 */
fun PlaybackState.nextSongsToPrefetch(count: Int = 2): List<Song> {
    val currentId = currentSong?.id ?: return emptyList()
    val afterCurrent = queue.drop(currentIndex + 1)
    val wrapped = if (repeatMode == RepeatMode.All) queue.take(currentIndex) else emptyList()
    return (afterCurrent + wrapped)
        .filter { it.id != currentId }
        .distinctBy { it.id }
        .take(count)
}
