/*
 * Calls the held view model's play with each song it is invoked with.
 */
package ru.brareren.muzloprovod.ui

private class PlayRef24(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.play(song)
}
