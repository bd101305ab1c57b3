/*
 * Maps a list index to a key by passing items[index] to key.
 */
package ru.brareren.muzloprovod.ui.screens

internal class DetailScreenKtDetailScreenLambda89Lambda73Lambda72InlinedItemsDefault6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
