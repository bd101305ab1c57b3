package ru.brareren.muzloprovod.ui.screens

/** Content type of lyrics lines; always null. */
class LyricsContentContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // This read only checks the index bounds. All lyrics lines share the null content type.
        items[index]

        return null
    }

}
