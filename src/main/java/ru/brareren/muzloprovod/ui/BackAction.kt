/*
 * Adapts the view model's back navigation to a plain () -> Unit callback.
 */
package ru.brareren.muzloprovod.ui

/** Navigate back. */
internal class BackAction(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.back()
    }
}
