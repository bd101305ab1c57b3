/*
 * Wraps one song and a play-next handler as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class PlayNextClickAction(
    private val onPlayNext: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = onPlayNext(item)
}
