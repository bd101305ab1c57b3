/*
 * Turns a per-song key function into an index-based one via items[index].
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

internal class DetailItemsKey(
    private val key: (Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
