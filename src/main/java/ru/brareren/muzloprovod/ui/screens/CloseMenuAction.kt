/*
 * Callable that collapses a menu by setting its shared expanded state to false.
 */
package ru.brareren.muzloprovod.ui.screens

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(private val expanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setMenuExpanded(expanded, false)
    }
}
