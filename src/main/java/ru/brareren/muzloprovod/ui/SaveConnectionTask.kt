/*
 * Persists a ratings-service connection, but only for the URL and token that the last successful
 * registration recorded on the controller. It asks the service to resolve the registered server's
 * base URL to a source id and validates that id. It then saves the credentials and the binding,
 * installs the reloaded configuration, clears the pending registration and runs controller.check.
 * Any failure other than cancellation clears busy and asks the user to register again.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import ru.brareren.muzloprovod.data.network.ResolveMetaSourceRequest
import ru.brareren.muzloprovod.data.network.createMetaApi
import ru.brareren.muzloprovod.data.network.validateMetaTrack

internal class SaveConnectionTask(
    private val token: String,
    private val controller: MetaRatingsController,
    private val url: String,
    private val onSaved: () -> Unit
) {
    suspend operator fun invoke() {
        try {
            // A blank token falls back to the installed configuration's token, so a form with the
            // token left blank can still match the registered one.
            val resolvedToken = token.ifBlank { controller.configuration?.token.orEmpty() }
            val candidate = controller.registeredConfiguration
            val source = controller.registeredServer
            // Saving is only allowed for the configuration that was just registered.
            require(
                candidate != null &&
                        source != null &&
                        candidate.baseUrl == url.trim() &&
                        candidate.token == resolvedToken
            )
            // At this point candidate and source are non-null. A failed require above throws
            // IllegalArgumentException, which ends in the generic error branch.
            val api = createMetaApi(url, resolvedToken)
            val binding = api.resolveSource(ResolveMetaSourceRequest(source.baseUrl))
            validateMetaTrack(binding.sourceId, "validation")
            controller.store.save(url, resolvedToken)
            val saved = requireNotNull(controller.store.load())
            // The binding is keyed by the base URL read back from the store rather than the raw
            // url argument, so it uses the form the store holds.
            controller.store.saveBinding(saved.baseUrl, source.baseUrl, binding.sourceId)
            controller.install(saved)
            // With the pending registration cleared, another save needs a fresh successful
            // RegisterSourceTask run first.
            controller.registeredConfiguration = null
            controller.registeredServer = null
            controller.change { state ->
                state.copy(
                    message = "Сервис оценок подключён"
                )
            }
            controller.check()
            onSaved()
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (error: Exception) {
            // Within this method, busy is reset only on this failure path.
            controller.change { state ->
                state.copy(
                    busy = false,
                    error = "Не удалось сохранить подключение. Проверьте сервис и зарегистрируйте Navidrome заново."
                )
            }
        }
    }
}
