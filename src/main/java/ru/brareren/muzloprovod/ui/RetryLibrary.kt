/*
 * Function object with no arguments that asks the view model to retry loading the library.
 */
package ru.brareren.muzloprovod.ui

private class RetryLibrary(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retryLibrary()
}
