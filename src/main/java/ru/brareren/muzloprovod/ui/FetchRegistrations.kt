/*
 * Loads the source registry from the API into the controller's state, storing either the list or
 * an error message and always clearing the loading flag. Each write is skipped once the
 * controller's revision differs from the captured one.
 */
package ru.brareren.muzloprovod.ui

import java.util.concurrent.CancellationException

import retrofit2.HttpException

import ru.brareren.muzloprovod.data.network.MetaApi

internal suspend fun fetchRegistrations(api: MetaApi, captured: Long, controller: MetaRatingsController) {
    try {
        val registrations = api.sources()
        if (captured == controller.revision) controller.change {
            it.copy(registeredSources = registrations)
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not reported as a failed load.
        throw e
    } catch (error: Exception) {
        if (captured == controller.revision) {
            // The flag is never reset here, so an earlier 401 keeps the token message.
            if (error is HttpException && error.code() == 401) controller.authorizationFailed = true
            controller.change {
                it.copy(
                    error = if (controller.authorizationFailed) {
                        "Неверный API-токен. Проверьте его в подключении сервиса."
                    } else {
                        "Не удалось загрузить реестр источников. Повторите проверку подключения."
                    },
                )
            }
        }
    } finally {
        if (captured == controller.revision) controller.change { it.copy(registryLoading = false) }
    }
}
