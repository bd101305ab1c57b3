/*
 * No-argument function object that calls the view model's next when invoked.
 */
package ru.brareren.muzloprovod.ui

class Next(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.next()
}
