/*
 * Maps a list index to a content type by passing items[index] to contentType.
 */
package ru.brareren.muzloprovod.ui.screens

internal class DetailScreenKtDetailScreenLambda89Lambda73Lambda72InlinedItemsDefault3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
