/*
 * No-argument function object that delegates each invocation to the view model's deletePlaylist.
 */
package ru.brareren.muzloprovod.ui

class DeletePlaylist(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.deletePlaylist()
}
