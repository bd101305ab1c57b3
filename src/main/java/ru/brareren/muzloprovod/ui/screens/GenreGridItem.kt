/*
 * Draws the genre at a given index as a full-width card, 136 dp tall, whose body comes from
 * GenreCardContent. Clicking the card passes that genre to onGenre.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ru.brareren.muzloprovod.data.Genre

class GenreGridItem(
    private val items: List<Genre>,
    private val onGenre: (Genre) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // The index must be within items, and the scope argument is not read.
        val genre = items[index]
        Card(
            onClick = { onGenre(genre) },
            modifier = Modifier.fillMaxWidth().height(136.dp),
        ) {
            with(GenreCardContent(genre)) { Content() }
        }
    }
}
