/*
 * Registers a server profile as a source with the ratings service. It then acts only if the
 * controller's revision still equals the value captured when the task was built: it records the
 * registration, reports the result in the UI state and calls onComplete. Results from a superseded
 * run are dropped without touching any controller state.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.data.MetaConfiguration
import ru.brareren.muzloprovod.data.metaRegistrationError
import ru.brareren.muzloprovod.data.registerMetaSource
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.network.createMetaApi

internal class RegisterSourceTask(
    private val url: String,
    private val token: String,
    private val source: ServerProfile,
    private val captured: Long,
    private val controller: MetaRatingsController,
    private val onComplete: (Boolean) -> Unit
) {
    /**
     * Cancellation is rethrown as is so the coroutine ends normally, while any other exception
     * becomes a UI error only for the current revision.
     */
    suspend operator fun invoke() {
        try {
            val api = createMetaApi(url, token)
            registerMetaSource(
                api,
                source.name,
                source.baseUrl,
                null
            )
            // A newer request may have superseded this one while it was suspended.
            if (captured == controller.revision) {
                // The URL is stored trimmed because SaveConnectionTask compares it against its own
                // trimmed URL.
                controller.registeredConfiguration = MetaConfiguration(url.trim(), token)
                // SaveConnectionTask refuses to save unless both registeredConfiguration and
                // registeredServer are set, so both must be assigned together here.
                controller.registeredServer = source
                controller.change { state ->
                    state.copy(
                        message = "Navidrome зарегистрирован: ${source.name}"
                    )
                }
                onComplete(true)
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (error: Exception) {
            if (captured == controller.revision) {
                controller.change { state ->
                    state.copy(
                        error = metaRegistrationError(error)
                    )
                }
                onComplete(false)
            }
        } finally {
            if (captured == controller.revision) {
                // Clearing busy only for the current revision leaves the flag to the newer
                // request. For example, with captured 3 and revision 4, nothing changes here.
                controller.change { state -> state.copy(busy = false) }
            }
        }
    }
}
