/*
 * Maps a Song to the nullable string returned by the view model's coverArtUrl.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

class CoverArtUrlOfSong(private val viewModel: AppViewModel) : (Song) -> String? {
    override fun invoke(song : Song) = viewModel.coverArtUrl(song)
}
