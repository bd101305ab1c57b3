/*
 * Binds a view model so that calling this function with a song runs startRadio on that model with
 * that song.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private class StartRadioRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "startRadio", "startRadio(Lru/brareren/muzloprovod/data/Song;)V", 0),
    (Song) -> Unit {
    override fun invoke(song: Song) {
        (receiver as AppViewModel).startRadio(song)
    }
}
