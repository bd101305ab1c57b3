/*
 * Turns navigate on the bound view model into a function of a Screen, which forwards each screen
 * it is given.
 */
package ru.brareren.muzloprovod.ui


private class NavigateRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "navigate", "navigate(Lru/brareren/muzloprovod/ui/Screen;)V", 0),
    (Screen) -> Unit {
    override fun invoke(screen: Screen) {
        (receiver as AppViewModel).navigate(screen)
    }
}
