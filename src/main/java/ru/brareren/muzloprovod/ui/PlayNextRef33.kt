/*
 * Function object whose invocation calls playNext on the held view model with the given song.
 */
package ru.brareren.muzloprovod.ui

private class PlayNextRef33(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.playNext(song)
}
