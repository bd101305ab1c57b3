/*
 * Forwards each song it is invoked with to the held view model's toggleFavorite.
 */
package ru.brareren.muzloprovod.ui

private class ToggleFavoriteRef31(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.toggleFavorite(song)
}
