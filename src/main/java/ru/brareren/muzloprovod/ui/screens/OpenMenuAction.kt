/*
 * Callable that opens a menu by setting its shared expanded state to true.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setMenuExpanded(expanded, true)
    }
}
