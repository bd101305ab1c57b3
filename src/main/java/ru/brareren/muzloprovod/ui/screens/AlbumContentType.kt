/*
 * Turns an album content-type function into an index lookup: invoke(i) returns
 * contentType(items[i]).
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Album

private class AlbumContentType(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
