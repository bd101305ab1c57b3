/*
 * Forwards each DetailTarget passed to this function to openDetail on the view model bound when
 * the function was created.
 */
package ru.brareren.muzloprovod.ui


internal class OpenDetailRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "openDetail", "openDetail(Lru/brareren/muzloprovod/ui/DetailTarget;)V", 0),
    (DetailTarget) -> Unit {
    override fun invoke(target: DetailTarget) {
        (receiver as AppViewModel).openDetail(target)
    }
}
