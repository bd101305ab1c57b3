/*
 * Turns a nullable cover art id into a URL by asking the view model.
 */
package ru.brareren.muzloprovod.ui

private class CoverArtUrlProvider(
    private val viewModel: AppViewModel,
) : (String?) -> String? {
    override fun invoke(coverArtId: String?) = viewModel.coverArtUrl(coverArtId)
}
