/*
 * Function object that starts playing a mix in the given mode through the view model.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.MixMode

private class PlayMix(
    private val viewModel: AppViewModel,
) : (MixMode) -> Unit {
    override fun invoke(mode: MixMode) = viewModel.playMix(mode)
}
