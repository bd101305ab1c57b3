package ru.brareren.muzloprovod.ui.screens

// Default content type: every item maps to null.
internal object DetailItemsNullKey : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same content type, so any item's composition can be
     * reused for any other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
