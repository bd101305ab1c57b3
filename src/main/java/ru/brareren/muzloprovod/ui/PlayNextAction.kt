package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/** Queue a "play next" for `song`. */
private class PlayNextAction(private val viewModel: AppViewModel) : (Song) -> Unit {
    /**
     * Passes the song straight through and adds no queue logic of its own.
     */
    override fun invoke(song: Song) {
        viewModel.playNext(song)
    }
}
