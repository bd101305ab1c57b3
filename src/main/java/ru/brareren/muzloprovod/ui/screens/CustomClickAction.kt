/*
 * Binds one song to any song action as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class CustomClickAction(
    private val action: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = action(item)
}
