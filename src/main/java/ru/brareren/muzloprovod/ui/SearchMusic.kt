/*
 * Function object that passes a search query string to the view model.
 */
package ru.brareren.muzloprovod.ui

internal class SearchMusic(
    private val viewModel: AppViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) = viewModel.searchMusic(query)
}
