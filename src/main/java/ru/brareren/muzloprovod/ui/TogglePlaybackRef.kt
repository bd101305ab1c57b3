/*
 * Internal to the module, this runs togglePlayback on the view model passed in each time it is
 * invoked.
 */
package ru.brareren.muzloprovod.ui


internal class TogglePlaybackRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "togglePlayback", "togglePlayback()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).togglePlayback()
    }
}
