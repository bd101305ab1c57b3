/*
 * No-argument function object whose every invocation calls the view model's back.
 */
package ru.brareren.muzloprovod.ui

class BackFromDetail(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.back()
}
