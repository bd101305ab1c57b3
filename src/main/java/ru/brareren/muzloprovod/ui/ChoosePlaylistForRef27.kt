/*
 * Holds an AppViewModel and, when invoked with a song, calls its choosePlaylistFor with that song.
 */
package ru.brareren.muzloprovod.ui

private class ChoosePlaylistForRef27(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.choosePlaylistFor(song)
}
