/*
 * Turns a genre content-type function into an index lookup: invoke(i) returns
 * contentType(items[i]).
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Genre

private class GenreContentType(
    private val contentType: (Genre) -> Any?,
    private val items: List<Genre>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
