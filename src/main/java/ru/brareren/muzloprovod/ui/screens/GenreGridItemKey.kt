/*
 * Looks up items[index] and returns that item's key, so each key follows its item rather than its
 * position.
 */
package ru.brareren.muzloprovod.ui.screens

class GenreGridItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
