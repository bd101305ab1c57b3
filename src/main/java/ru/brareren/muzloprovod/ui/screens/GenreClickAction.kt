/*
 * Binds one fixed Genre to a genre callback, giving a no-argument click action.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Genre

internal class GenreClickAction(
    private val onGenre: (Genre) -> Unit,
    private val genre: Genre
) : () -> Unit {
    override fun invoke() {
        onGenre(genre)
    }
}
