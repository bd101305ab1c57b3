/*
 * Function object that hands a whole List of Song, in its given order, to the view model's
 * reorderPlaylistTracks.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class ReorderPlaylistTracks(private val viewModel: AppViewModel) : (List<Song>) -> Unit {
    override fun invoke(tracks: List<Song>) = viewModel.reorderPlaylistTracks(tracks)
}
