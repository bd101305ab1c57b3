/*
 * Function from song to string whose result is the held view model's coverArtUrl for that song.
 */
package ru.brareren.muzloprovod.ui

private class CoverArtUrlRef29(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> String {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): String = viewModel.coverArtUrl(song)
}
