package ru.brareren.muzloprovod.ui.screens

/** Resolves the key of a lyrics line by its index. */
class LyricsContentKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        // Items may be null. The key function receives each item as it is, together with its
        // index.
        val item = items[index]
        return key(index, item)
    }
}
