/*
 * Three-argument function object that passes a list of track strings, a ManualRating and an
 * onResult callback to rateArtist; the callback receives a nullable String.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.network.ManualRating

class RateArtist(private val viewModel: AppViewModel) :
    (List<String>, ManualRating, (String?) -> Unit) -> Unit {
    override fun invoke(
        tracks: List<String>,
        rating: ManualRating,
        onResult: (String?) -> Unit
    ) = viewModel.rateArtist(tracks, rating, onResult)
}
