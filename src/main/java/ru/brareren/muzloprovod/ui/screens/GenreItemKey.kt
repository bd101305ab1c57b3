/*
 * Turns a per-genre key function into an index lookup: invoke(i) returns key(items[i]).
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Genre

private class GenreItemKey(
    private val key: (Genre) -> Any,
    private val items: List<Genre>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
