/*
 * Lets refreshPublicShares on a given view model be stored and then called later as a plain
 * no-argument function.
 */
package ru.brareren.muzloprovod.ui


internal class RefreshPublicSharesRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "refreshPublicShares", "refreshPublicShares()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).refreshPublicShares()
    }
}
