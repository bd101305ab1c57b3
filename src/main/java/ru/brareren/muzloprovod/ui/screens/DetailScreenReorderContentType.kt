package ru.brareren.muzloprovod.ui.screens

/** Content type of reorderable playlist items; always null. */
class DetailScreenReorderContentType(
    private val items: List<PlaylistDragTrack>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // This read only checks the index bounds. Every item gets the null content type.
        items[index]

        return null
    }

}
