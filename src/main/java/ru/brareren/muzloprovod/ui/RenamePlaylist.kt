/*
 * Function object that passes a new name String to the view model's renamePlaylist.
 */
package ru.brareren.muzloprovod.ui

class RenamePlaylist(private val viewModel: AppViewModel) : (String) -> Unit {
    override fun invoke(name : String) = viewModel.renamePlaylist(name)
}
