/*
 * Passes the given id list, as it is, to the view model's reorderFavorites.
 */
package ru.brareren.muzloprovod.ui

internal class ReorderFavorites(
    private val viewModel: AppViewModel,
) : (List<String>) -> Unit {
    override fun invoke(ids: List<String>): Unit = viewModel.reorderFavorites(ids)
}
