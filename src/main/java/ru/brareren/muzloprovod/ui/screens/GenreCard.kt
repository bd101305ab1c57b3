package ru.brareren.muzloprovod.ui.screens

import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.brareren.muzloprovod.data.Genre

/** A clickable genre card with the genre's name and counts. */
@Composable
internal fun GenreCard(genre: Genre, onGenre: (Genre) -> Unit, modifier: Modifier = Modifier) {
    Card(onClick = { onGenre(genre) }, modifier = modifier) {
        // Content is called inside with, so it resolves against the GenreCardContent built for
        // this genre.
        with(GenreCardContent(genre)) { Content() }
    }
}
