/*
 * Gives the lazy list a content type of null for every index, after reading the item at that
 * index.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class AlbumDetailContentType(
    private val items: List<Song>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
