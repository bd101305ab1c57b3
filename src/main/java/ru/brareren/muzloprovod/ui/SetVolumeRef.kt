/*
 * Wraps setVolume as a function of a Float, and the value goes unchanged to the bound view model.
 */
package ru.brareren.muzloprovod.ui


private class SetVolumeRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "setVolume", "setVolume(F)V", 0),
    (Float) -> Unit {
    override fun invoke(volume: Float) {
        (receiver as AppViewModel).setVolume(volume)
    }
}
