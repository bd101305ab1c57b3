/*
 * Wraps one song and a start-radio handler as a no-argument click callback.
 */
package ru.brareren.muzloprovod.ui.screens

import ru.brareren.muzloprovod.data.Song

private class StartRadioClickAction(
    private val onStartRadio: (Song) -> Unit,
    private val item: Song,
) : () -> Unit {
    override fun invoke() = onStartRadio(item)
}
