package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/** Start a radio seeded on `song`. */
private class StartRadioAction(private val viewModel: AppViewModel) : (Song) -> Unit {
    /**
     * Passes the seed song through unchanged to the view model.
     */
    override fun invoke(song: Song) {
        viewModel.startRadio(song)
    }
}
