package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

/** Resolves the key of an indexed song item by its index. */
class DetailScreenIndexedKey(
    private val key: (Int, Song) -> Any,
    private val items: List<Song>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        // The key function receives both position and song. An index outside items throws before
        // that function is called.
        val item = items[index]
        return key(index, item)
    }
}
