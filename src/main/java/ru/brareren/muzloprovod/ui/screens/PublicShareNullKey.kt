/*
 * Returns null for any argument, whatever item it is given.
 */
package ru.brareren.muzloprovod.ui.screens

object PublicShareNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
