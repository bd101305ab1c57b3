/*
 * No-argument function object that delegates each invocation to the view model's toggleLike.
 */
package ru.brareren.muzloprovod.ui

class ToggleLike(private val viewModel: AppViewModel) : () -> Unit {
    override fun invoke() = viewModel.toggleLike()
}
