/*
 * Suspending function object, so it must be called from a coroutine; it returns
 * loadArtistRatingTracks' list.
 */
package ru.brareren.muzloprovod.ui

class LoadArtistRatingTracks(private val viewModel: AppViewModel) : suspend () -> List<String> {
    override suspend fun invoke(): List<String> = viewModel.loadArtistRatingTracks()
}
