/*
 * Wraps an album callback and one album into a no-argument function that passes that album on each
 * call.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Album

private class AlbumClickAction(
    private val onAlbum: (Album) -> Unit,
    private val album: Album,
) : () -> Unit {
    override fun invoke() = onAlbumClicked()

    private fun onAlbumClicked() {
        onAlbum(album)
    }
}
