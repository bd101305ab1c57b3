/*
 * Takes no arguments, and each invocation calls retryContentRatings on the held view model.
 */
package ru.brareren.muzloprovod.ui

private class RetryContentRatingsRef38(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke(): Unit = viewModel.retryContentRatings()
}
