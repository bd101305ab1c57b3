/*
 * Ignores its argument, whatever its type, and always returns null.
 */
package ru.brareren.muzloprovod.ui.screens

private object NoAlbumKey : (Any?) -> Nothing? {
    override fun invoke(album: Any?): Nothing? = null
}
