/*
 * Converts a span function written for each item into one that takes a grid span scope and an
 * index over the held list.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GenreGridItemSpan<T>(
    private val span: LazyGridItemSpanScope.(T) -> GridItemSpan,
    private val items: List<T>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // The given scope becomes the receiver of span, so the function can use that scope's
        // line-span values.
        return scope.span(items[index])
    }
}
