package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.PublicShare

// Maps a list index to the content type of the share at that position.
private class PublicSharesContentType(
    private val contentType: (PublicShare) -> Any?,
    private val items: List<PublicShare>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or the lookup throws IndexOutOfBoundsException; the type is
     * taken from the share itself, not the position.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
