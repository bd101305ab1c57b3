package ru.brareren.muzloprovod.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound zero-argument reference that forwards to refreshPublicShares on the captured view model.
 */
private class RefreshPublicSharesRef(viewModel: AppViewModel) :
    FunctionReferenceImpl(0, viewModel, AppViewModel::class.java, "refreshPublicShares", "refreshPublicShares()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).refreshPublicShares()
    }
}
