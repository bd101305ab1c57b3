/*
 * Exposes AppViewModel.play as a (Song) -> Unit callback, passing each invoked song straight to
 * the view model.
 */
package ru.brareren.muzloprovod.ui

internal class PlaySongFunction(private val viewModel: AppViewModel) :
    (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song) {
        viewModel.play(song)
    }
}
