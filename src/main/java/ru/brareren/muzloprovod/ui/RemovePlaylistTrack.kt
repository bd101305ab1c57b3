/*
 * Function object that forwards an Int index to the view model's removePlaylistTrack.
 */
package ru.brareren.muzloprovod.ui

class RemovePlaylistTrack(private val viewModel: AppViewModel) : (Int) -> Unit {
    override fun invoke(index : Int) = viewModel.removePlaylistTrack(index)
}
