/*
 * No-argument function object that forwards each invocation to the view model's
 * dismissPlaylistPicker.
 */
package ru.brareren.muzloprovod.ui

class DismissPlaylistPicker(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissPlaylistPicker()
}
