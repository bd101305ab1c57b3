/*
 * Saves the merged resume queue to resumeStore for the server, or deletes the server's entry when
 * merged is null.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.SavedQueue
import ru.brareren.muzloprovod.data.ServerProfile

internal fun AppViewModel.updateResume(merged: SavedQueue?, server: ServerProfile) {
    if (merged == null) {
        resumeStore.delete(server)
    } else {
        resumeStore.save(server, merged)
    }
}
