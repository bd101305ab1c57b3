/*
 * Adapts the view model's server selection to a (ServerProfile) -> Unit value, passing the profile
 * straight through to selectServer.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

/** Select `profile` as the server. */
internal class SelectServerAction(private val viewModel: AppViewModel) : (ServerProfile) -> Unit {
    override fun invoke(profile: ServerProfile) {
        viewModel.selectServer(profile)
    }
}
