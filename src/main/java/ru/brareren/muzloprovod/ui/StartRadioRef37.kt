/*
 * Function object whose invocation calls startRadio on the view model with the given song.
 */
package ru.brareren.muzloprovod.ui

private class StartRadioRef37(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.startRadio(song)
}
