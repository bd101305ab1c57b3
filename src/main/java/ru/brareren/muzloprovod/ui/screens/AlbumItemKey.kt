/*
 * Turns a per-album key function into an index lookup: invoke(i) returns key(items[i]).
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Album

private class AlbumItemKey(
    private val key: (Album) -> Any,
    private val items: List<Album>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
