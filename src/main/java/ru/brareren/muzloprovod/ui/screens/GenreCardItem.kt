/*
 * Renders one genre cell in a lazy grid. Content looks up the genre by index in items and hands
 * it, with onGenre, to GenreCard at a fixed 220 by 96 dp size.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.brareren.muzloprovod.data.Genre

internal class GenreCardItem(
    private val items: List<Genre>,
    private val onGenre: (Genre) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        // An index outside items throws here.
        val genre = items[index]
        GenreCard(
            genre = genre,
            onGenre = onGenre,
            modifier = Modifier
                .width(220.dp)
                .height(96.dp),
        )
    }
}
