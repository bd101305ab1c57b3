/*
 * Wraps MetaRatingsController.disconnect as a no-argument callback; it holds the controller, not a
 * view model.
 */
package ru.brareren.muzloprovod.ui

/** Disconnect the ratings controller. */
internal class DisconnectAction(private val controller: MetaRatingsController) : () -> Unit {
    override fun invoke() {
        controller.disconnect()
    }
}
