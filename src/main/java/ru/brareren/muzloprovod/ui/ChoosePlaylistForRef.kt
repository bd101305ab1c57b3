/*
 * Binds a view model to a function that takes a song, passes it to that model's choosePlaylistFor
 * and returns nothing.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private class ChoosePlaylistForRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "choosePlaylistFor", "choosePlaylistFor(Lru/brareren/muzloprovod/data/Song;)V", 0),
    (Song) -> Unit {
    override fun invoke(song: Song) {
        (receiver as AppViewModel).choosePlaylistFor(song)
    }
}
