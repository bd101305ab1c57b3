/*
 * Turns the view model's source deletion into a (ServerProfile) -> Unit value that forwards the
 * profile unchanged.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

/** Remove the source `profile`. */
internal class DeleteSourceAction(private val viewModel: AppViewModel) : (ServerProfile) -> Unit {
    override fun invoke(profile: ServerProfile) {
        viewModel.deleteSource(profile)
    }
}
