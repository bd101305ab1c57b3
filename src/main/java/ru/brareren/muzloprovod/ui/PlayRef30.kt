/*
 * Function object that hands each received song to the view model's play method.
 */
package ru.brareren.muzloprovod.ui

private class PlayRef30(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.play(song)
}
