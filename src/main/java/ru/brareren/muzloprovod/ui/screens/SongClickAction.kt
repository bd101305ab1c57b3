/*
 * Binds one song to a song-selection handler as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

internal class SongClickAction(
    private val onSong: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = onSong(item)
}
