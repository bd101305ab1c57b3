/*
 * Unlike the other wrappers here, this one binds a MetaRatingsController rather than a view model,
 * and it forwards each Boolean to setFilterEnabled.
 */
package ru.brareren.muzloprovod.ui


internal class SetFilterEnabledRef(controller: MetaRatingsController) :
    BoundMemberReference(1, controller, MetaRatingsController::class.java, "setFilterEnabled", "setFilterEnabled(Z)V", 0),
    (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        (receiver as MetaRatingsController).setFilterEnabled(enabled)
    }
}
