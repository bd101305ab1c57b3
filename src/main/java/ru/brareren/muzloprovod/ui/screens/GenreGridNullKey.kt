package ru.brareren.muzloprovod.ui.screens

// Default content type: every item maps to null.
object GenreGridNullKey : (Any?) -> Void? {
    /**
     * Ignores its argument and always returns null.
     */
    override fun invoke(type: Any?): Void? = null
}
