package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

/** Resolves the content type of a song list item by its index. */
class DetailScreenItemsContentType(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException for an index outside items, so callers must pass only
        // indices below items.size.
        val song = items[index]
        return contentType(song)
    }
}
