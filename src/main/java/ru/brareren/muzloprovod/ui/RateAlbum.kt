/*
 * Two-argument function object that forwards a ManualRating and an onResult callback taking a
 * nullable String to rateAlbum.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.network.ManualRating

class RateAlbum(private val viewModel: AppViewModel) :
    (ManualRating, (String?) -> Unit) -> Unit {
    override fun invoke(rating: ManualRating, onResult: (String?) -> Unit) =
        viewModel.rateAlbum(rating, onResult)
}
