/*
 * Function object with no arguments that asks the view model to retry the last search.
 */
package ru.brareren.muzloprovod.ui

private class RetrySearch(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.retrySearch()
}
