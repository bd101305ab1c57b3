/*
 * Turns the back method of the bound view model into a no-argument function value that runs it on
 * each call.
 */
package ru.brareren.muzloprovod.ui


private class BackRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "back", "back()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).back()
    }
}
