/*
 * Passes a nullable cover art id to the view model and returns its URL or null.
 */
package ru.brareren.muzloprovod.ui

private class CoverArtUrlSource(
    private val viewModel: AppViewModel,
) : (String?) -> String? {
    override fun invoke(coverArtId: String?) = viewModel.coverArtUrl(coverArtId)
}
