/*
 * Invoking it with a song calls play on the held AppViewModel.
 */
package ru.brareren.muzloprovod.ui

private class PlayRef40(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.play(song)
}
