/*
 * Forwards a song to the view model's playNext, the same call PlayNextAction makes, as a (Song) ->
 * Unit value.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

/** Queue `song` to play next. */
private class PlayNextAltAction(private val viewModel: AppViewModel) : (Song) -> Unit {
    override fun invoke(song: Song) {
        viewModel.playNext(song)
    }
}
