/*
 * Function object that toggles a song's favorite state through the view model.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class ToggleFavorite(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song : Song) = viewModel.toggleFavorite(song)
}
