/*
 * Exposes the next method of the bound view model as a no-argument function value.
 */
package ru.brareren.muzloprovod.ui


private class NextRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "next", "next()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).next()
    }
}
