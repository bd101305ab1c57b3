/*
 * Turns the view model's connection-error dismissal into a no-argument callback value.
 */
package ru.brareren.muzloprovod.ui

/** Dismiss the connection error. */
private class DismissConnectionErrorAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.dismissConnectionError()
    }
}
