/*
 * Function object that hands a detail target to the view model to open.
 */
package ru.brareren.muzloprovod.ui

private class OpenDetail(
    private val viewModel: AppViewModel,
) : (DetailTarget) -> Unit {
    override fun invoke(target: DetailTarget) = viewModel.openDetail(target)
}
