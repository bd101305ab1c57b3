/*
 * Function object that passes the chosen library tab to the view model.
 */
package ru.brareren.muzloprovod.ui

internal class SelectLibraryTab(
    private val viewModel: AppViewModel,
) : (LibraryTab) -> Unit {
    override fun invoke(tab: LibraryTab) = viewModel.selectLibraryTab(tab)
}
