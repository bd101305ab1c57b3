/*
 * Exposes toggleLike of the bound view model as a callable no-argument function value.
 */
package ru.brareren.muzloprovod.ui


internal class ToggleLikeRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "toggleLike", "toggleLike()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).toggleLike()
    }
}
