/*
 * Passes both indices, in the same order, straight to the view model's moveQueueItem.
 */
package ru.brareren.muzloprovod.ui

private class MoveQueueItemRef41(
    private val viewModel: AppViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(fromIndex: Int, toIndex: Int): Unit = viewModel.moveQueueItem(fromIndex, toIndex)
}
