package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

/** Content type of indexed song items; always null. */
class DetailScreenIndexedContentType(
    private val items: List<Song>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // This read only checks the index bounds. Every song gets the null content type.
        items[index]

        return null
    }
}
