/*
 * Turns a per-genre span function into the index form a lazy grid uses, passing the span scope
 * through unchanged alongside items[index].
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import ru.brareren.muzloprovod.data.Genre

private class GenreItemSpan(
    private val span: (LazyGridItemSpanScope, Genre) -> GridItemSpan,
    private val items: List<Genre>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
