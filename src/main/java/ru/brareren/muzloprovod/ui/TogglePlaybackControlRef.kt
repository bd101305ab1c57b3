/*
 * Private to its file, this wraps togglePlayback on the bound view model as a no-argument
 * function.
 */
package ru.brareren.muzloprovod.ui


private class TogglePlaybackControlRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "togglePlayback", "togglePlayback()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).togglePlayback()
    }
}
