/*
 * Maps a song to a string by calling coverArtUrl on the bound view model and returning its result
 * unchanged.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Song

private class CoverArtUrlRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "coverArtUrl", "coverArtUrl(Lru/brareren/muzloprovod/data/Song;)Ljava/lang/String;", 0),
    (Song) -> String {
    override fun invoke(song: Song): String {
        return (receiver as AppViewModel).coverArtUrl(song)
    }
}
