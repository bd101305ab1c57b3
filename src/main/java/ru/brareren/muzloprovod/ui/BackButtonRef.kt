/*
 * Lets the back action of a view model be passed around as a no-argument callback.
 */
package ru.brareren.muzloprovod.ui


private class BackButtonRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "back", "back()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).back()
    }
}
