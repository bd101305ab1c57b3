/*
 * Maps a list index to the key function's result for the item there.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.PublicShare

class PublicShareKeySelector(
    private val key: (PublicShare) -> Any,
    private val items: List<PublicShare>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
