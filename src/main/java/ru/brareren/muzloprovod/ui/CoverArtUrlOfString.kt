/*
 * Maps a nullable String through the view model's coverArtUrl overload, returning a nullable
 * result.
 */
package ru.brareren.muzloprovod.ui

class CoverArtUrlOfString(private val viewModel: AppViewModel) : (String?) -> String? {
    override fun invoke(strin: String?) = viewModel.coverArtUrl(strin)
}
