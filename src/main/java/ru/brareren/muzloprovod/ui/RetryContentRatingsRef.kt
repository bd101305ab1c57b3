/*
 * Presents retryContentRatings of the bound view model as a no-argument function, and each
 * invocation calls that method once.
 */
package ru.brareren.muzloprovod.ui


internal class RetryContentRatingsRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "retryContentRatings", "retryContentRatings()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).retryContentRatings()
    }
}
