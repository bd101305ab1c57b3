/*
 * Forwards a chosen ServerProfile to the view model's connect call, so the class can stand in as a
 * (ServerProfile) -> Unit callback.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

/** Connect to `profile`. */
internal class ConnectAction(private val viewModel: AppViewModel) : (ServerProfile) -> Unit {
    override fun invoke(profile: ServerProfile) {
        viewModel.connect(profile)
    }
}
