/*
 * Invoking it with a song calls toggleFavorite on the held AppViewModel with that song.
 */
package ru.brareren.muzloprovod.ui

private class ToggleFavoriteRef4(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.toggleFavorite(song)
}
