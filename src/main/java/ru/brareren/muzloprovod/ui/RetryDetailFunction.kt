/*
 * Exposes AppViewModel.retryDetail as a no-argument () -> Unit callback.
 */
package ru.brareren.muzloprovod.ui

internal class RetryDetailFunction(private val viewModel: AppViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.retryDetail()
    }
}
