/*
 * Ignores its argument, whatever its type, and always returns null.
 */
package ru.brareren.muzloprovod.ui.screens

private object NoGenreKey : (Any?) -> Nothing? {
    override fun invoke(genre: Any?): Nothing? = null
}
