package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ServerProfile

/** Register a source with the ratings controller; `onResult` reports success. */
internal class RegisterSourceAction(private val controller: MetaRatingsController) :
    (String, String, ServerProfile, (Boolean) -> Unit) -> Unit {
    /**
     * The controller reports success or failure only through onResult, which may arrive later
     * rather than during this call.
     */
    override fun invoke(url: String, token: String, profile: ServerProfile, onResult: (Boolean) -> Unit) {
        controller.registerSource(url, token, profile, onResult)
    }
}
