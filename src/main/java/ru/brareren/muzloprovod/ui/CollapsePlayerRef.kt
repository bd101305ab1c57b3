/*
 * Packages collapsePlayer on the bound view model as a no-argument function that callers can
 * invoke repeatedly.
 */
package ru.brareren.muzloprovod.ui


internal class CollapsePlayerRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "collapsePlayer", "collapsePlayer()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).collapsePlayer()
    }
}
