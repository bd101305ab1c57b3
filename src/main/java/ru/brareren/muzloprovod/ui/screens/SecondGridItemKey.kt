/*
 * Looks up items[index] and returns that item's key, so keys stay tied to items when positions
 * shift.
 */
package ru.brareren.muzloprovod.ui.screens

class SecondGridItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
