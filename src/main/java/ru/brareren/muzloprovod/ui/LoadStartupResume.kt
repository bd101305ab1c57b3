package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.SavedQueue
import ru.brareren.muzloprovod.data.ServerProfile

/**
 * Without this wait, startup could read a resume older than a write still in flight.
 */
internal suspend fun AppViewModel.loadStartupResume(server: ServerProfile): SavedQueue? {
    // Waits for pending resume writes to finish before the first read.
    resumeStore.awaitWrites()
    return resumeStore.load(server)
}
