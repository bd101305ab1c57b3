/*
 * No-argument function object that calls the view model's previous when invoked.
 */
package ru.brareren.muzloprovod.ui

class Previous(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.previous()
}
