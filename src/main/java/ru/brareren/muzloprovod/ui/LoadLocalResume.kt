package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.SavedQueue
import ru.brareren.muzloprovod.data.ServerProfile

/**
 * Returns null when the store holds no resume for this server.
 */
internal suspend fun AppViewModel.loadLocalResume(server: ServerProfile): SavedQueue? {
    // Waits for pending resume writes so the read sees their result.
    resumeStore.awaitWrites()
    return resumeStore.load(server)
}
