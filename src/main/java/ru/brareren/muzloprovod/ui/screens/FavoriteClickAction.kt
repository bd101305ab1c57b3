/*
 * Wraps one song and a favorite handler as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class FavoriteClickAction(
    private val onFavorite: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = onFavorite(item)
}
