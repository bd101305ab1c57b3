/*
 * Forwards each song it is invoked with to the held view model's playNext.
 */
package ru.brareren.muzloprovod.ui

private class PlayNextRef25(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.playNext(song)
}
