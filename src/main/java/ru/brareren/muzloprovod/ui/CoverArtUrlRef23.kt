/*
 * Maps a song to a string by returning whatever the held view model's coverArtUrl gives.
 */
package ru.brareren.muzloprovod.ui

private class CoverArtUrlRef23(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> String {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): String = viewModel.coverArtUrl(song)
}
