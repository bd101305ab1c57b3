/*
 * Returns null for any item it is given, ignoring the value.
 */
package ru.brareren.muzloprovod.ui.screens

internal object DetailScreenKtDetailScreenLambda89Lambda73Lambda72InlinedItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
