/*
 * Wraps previous on the bound view model as a no-argument function that returns nothing.
 */
package ru.brareren.muzloprovod.ui


private class PreviousRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "previous", "previous()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).previous()
    }
}
