package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private class ToggleFavorite(
    private val viewModel: AppViewModel,
) : (Song) -> Unit {
    /**
     * Forwards the song to viewModel.toggleFavorite, which decides the new state.
     */
    override fun invoke(song: Song) = viewModel.toggleFavorite(song)
}
