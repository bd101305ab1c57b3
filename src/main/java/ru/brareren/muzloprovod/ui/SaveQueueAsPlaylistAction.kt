package ru.brareren.muzloprovod.ui

/** Saves the queue as a playlist under `name`. */
private class SaveQueueAsPlaylistAction(private val viewModel: AppViewModel) : (String) -> Unit {
    /**
     * Forwards the name unchanged, so any check for an empty or duplicate name must happen in the
     * view model.
     */
    override fun invoke(name: String) {
        viewModel.saveQueueAsPlaylist(name)
    }
}
