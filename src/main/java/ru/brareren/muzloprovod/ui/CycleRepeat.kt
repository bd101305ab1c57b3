/*
 * No-argument function object that calls the view model's cycleRepeat on each invocation.
 */
package ru.brareren.muzloprovod.ui

class CycleRepeat(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.cycleRepeat()
}
