/*
 * Function object that forwards each song it receives to the held view model's choosePlaylistFor.
 */
package ru.brareren.muzloprovod.ui

private class ChoosePlaylistForRef35(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.choosePlaylistFor(song)
}
