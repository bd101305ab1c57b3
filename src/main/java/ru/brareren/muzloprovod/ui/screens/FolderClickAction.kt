/*
 * Wraps a folder callback and path into a click function; a null path throws when invoked.
 */
package ru.brareren.muzloprovod.ui.screens

private class FolderClickAction(
    private val onFolder: (String) -> Unit,
    private val path: String?,
) : () -> Unit {
    override fun invoke() = onFolderClicked()

    private fun onFolderClicked() {
        onFolder(path!!)
    }
}
