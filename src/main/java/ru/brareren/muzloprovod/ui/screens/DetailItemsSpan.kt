/*
 * Turns a per-song grid span function into an index-based one, passing the scope through
 * unchanged.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import ru.brareren.muzloprovod.data.Song

internal class DetailItemsSpan(
    private val span: (LazyGridItemSpanScope, Song) -> GridItemSpan,
    private val items: List<Song>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws from the plain list lookup.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
