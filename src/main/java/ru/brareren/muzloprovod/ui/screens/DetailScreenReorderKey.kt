package ru.brareren.muzloprovod.ui.screens

/** Resolves the key of a reorderable playlist item by its index. */
class DetailScreenReorderKey(
    private val key: (Int, PlaylistDragTrack) -> Any,
    private val items: List<PlaylistDragTrack>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        // The key comes from the supplied function, which gets both index and item. An index past
        // the end of items throws before that function is called.
        val item = items[index]
        return key(index, item)
    }
}
