/*
 * Holds an AppViewModel and forwards each song it is invoked with to playForgotten.
 */
package ru.brareren.muzloprovod.ui

private class PlayForgottenRef3(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> Unit {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): Unit = viewModel.playForgotten(song)
}
