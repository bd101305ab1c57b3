/*
 * Invoking it with a song returns the view model's coverArtUrl result as it is.
 */
package ru.brareren.muzloprovod.ui

private class CoverArtUrlRef39(
    private val viewModel: AppViewModel,
) : (ru.brareren.muzloprovod.data.Song) -> String {
    override fun invoke(song: ru.brareren.muzloprovod.data.Song): String = viewModel.coverArtUrl(song)
}
