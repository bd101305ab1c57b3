/*
 * Turns setQueueEndAction on the bound view model into a function of a QueueEndAction, and every
 * value passed in is handed over as it is.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.QueueEndAction

internal class SetQueueEndActionRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "setQueueEndAction", "setQueueEndAction(Lru/brareren/muzloprovod/data/QueueEndAction;)V", 0),
    (QueueEndAction) -> Unit {
    override fun invoke(action: QueueEndAction) {
        (receiver as AppViewModel).setQueueEndAction(action)
    }
}
