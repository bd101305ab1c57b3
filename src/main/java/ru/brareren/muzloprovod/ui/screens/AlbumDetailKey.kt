/*
 * Turns a key function that takes an index and a song into a lazy-list key lookup by index alone.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class AlbumDetailKey(
    private val key: (Int, Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
