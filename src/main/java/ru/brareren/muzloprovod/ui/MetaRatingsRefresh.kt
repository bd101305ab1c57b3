/*
 * Refreshes rating state through the meta service: it can probe service health, and for Navidrome
 * sources it resolves and stores a source binding, then reloads ratings for visible keys that are
 * more than a minute old. Progress and errors reach the UI only through controller.change, while
 * boundAt, lastBindingAttempt and loadedAt throttle repeated calls. The captured revision gates
 * every write, so a call that started before the revision changed cannot overwrite newer state.
 * The finally block schedules another pass while some visible keys have never been loaded.
 */
package ru.brareren.muzloprovod.ui

import android.os.SystemClock
import java.util.concurrent.CancellationException
import retrofit2.HttpException
import ru.brareren.muzloprovod.data.MetaConfiguration
import ru.brareren.muzloprovod.data.MetaRatingsRepository
import ru.brareren.muzloprovod.data.RatingFailure
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.SourceType
import ru.brareren.muzloprovod.data.accountKey
import ru.brareren.muzloprovod.data.network.MetaApi
import ru.brareren.muzloprovod.data.network.ResolveMetaSourceRequest
import ru.brareren.muzloprovod.data.network.metaErrorCode
import ru.brareren.muzloprovod.data.network.validateMetaTrack

internal suspend fun refreshRatings(
    checkHealth: Boolean,
    controller: MetaRatingsController,
    api: MetaApi,
    source: ServerProfile?,
    repo: MetaRatingsRepository,
    force: Boolean,
    config: MetaConfiguration,
    captured: Long
): Unit { try {
    if (checkHealth) {
        // Old message and error are cleared before the probe, so stale text is not shown while it
        // runs.
        controller.change {
            it.copy(
                message = null,
                error = null
            )
        }
        val health = api.health()
        // require throws when the status is not "ok"; that exception is not an HttpException, so
        // the generic catch shows the network message.
        require(health.status == "ok")
    }
    // For a null or non-Navidrome source, only a health check does anything here: sources() serves
    // as the connectivity test.
    if (source?.type != SourceType.Navidrome) {
        if (checkHealth) {
            api.sources()
            controller.change {
                it.copy(message = "Подключение работает")
            }
        }
    } else {
        val now = SystemClock.elapsedRealtime()
        repo.restore(
            controller.visibleKeys(
                controller.state.value.sourceId
            )
        )
        // A binding made less than a minute ago is reused unless forced
        var bindingReady = controller.state.value.sourceReady && !force &&
            now - controller.boundAt < 60_000
        // A binding attempt runs when forced, when none has been made (0L), or when at least
        // 60,000 ms have passed since the last one; a last attempt at 100,000 with now at 130,000
        // is skipped.
        if (!bindingReady && (force || controller.lastBindingAttempt == 0L ||
                now - controller.lastBindingAttempt >= 60_000)
        ) {
            // The time is recorded before the request, so a failed attempt also holds off the next
            // one for a minute.
            controller.lastBindingAttempt = now
            val storedId = controller.store.binding(
                config.baseUrl,
                source.baseUrl
            )
            // A stored id is used only when state has none, so cached ratings can be restored
            // while the resolve request is pending.
            if (controller.state.value.sourceId == null && storedId != null) {
                controller.change {
                    it.copy(
                        sourceId = storedId
                    )
                }
                repo.restore(controller.visibleKeys(storedId))
            }
            val response = api.resolveSource(
                ResolveMetaSourceRequest(source.baseUrl)
            )
            validateMetaTrack(response.sourceId, "validation")
            // If the revision changed meanwhile, the response is dropped and bindingReady stays
            // false.
            if (captured == controller.revision) {
                controller.store.saveBinding(
                    config.baseUrl,
                    source.baseUrl,
                    response.sourceId
                )
                controller.boundAt = now
                controller.change {
                    it.copy(
                        error = null,
                        sourceId = response.sourceId,
                        sourceName = response.name,
                        sourceReady = true,
                        needsRegistration = false
                    )
                }
                bindingReady = true
            }
        }
        if (bindingReady) {
            val sourceId = controller.state.value.sourceId
            if (sourceId != null) {
                val keys = controller.visibleKeys(sourceId)
                repo.restore(keys)
                // A key is stale when forced or when it was loaded at least 60,000 ms ago; a
                // missing entry defaults to -60,000, so a never-loaded key is always stale. Loaded
                // at 10,000 with now at 50,000 gives 40,000, which is not stale.
                val stale = keys.filter { key ->
                    force || now - (controller.loadedAt[key]
                        ?: -60_000) >= 60_000
                }
                if (stale.isNotEmpty()) {
                    val accountKey = controller.server?.accountKey()
                    // Descriptions are keyed by the account key paired with the track id; tracks
                    // without one are dropped by mapNotNull.
                    repo.describe(
                        sourceId,
                        stale.mapNotNull {
                            controller.descriptions[accountKey to it.trackId]
                        }
                    )
                    repo.refresh(stale)
                    // Times are stamped only after refresh returns, so a throw leaves these keys
                    // stale for the next pass.
                    stale.forEach { controller.loadedAt[it] = now }
                    // Every repository state is checked, not only the refreshed ones.
                    if (repo.states.value.values.any {
                            it.failure == RatingFailure.Authorization
                        }
                    ) {
                        controller.authorizationFailed = true
                        controller.change {
                            it.copy(
                                error = "Неверный API-токен. " +
                                    "Проверьте подключение muzloprovod-meta в «Источниках».",
                                sourceReady = false
                            )
                        }
                    }
                }
                // authorizationFailed is never cleared in this function, so one failure suppresses
                // the success message in later calls.
                if (checkHealth && !controller.authorizationFailed) {
                    controller.change {
                        it.copy(message = "Подключение работает")
                    }
                }
            }
        }
    }
} catch (cause: CancellationException) {
    // Cancellation is rethrown so that it is not reported as a service error.
    throw cause
} catch (
    @Suppress("TooGenericExceptionCaught") cause: Exception
) {
    if (captured == controller.revision) {
        val exception =
            cause as? HttpException
        val code = exception?.code()
        if (code == 401) {
            controller.authorizationFailed = true
        }
        // A 404 counts as an expired source only with the SOURCE_NOT_FOUND meta code; then the
        // stored binding is removed, sourceId is cleared and registration is requested.
        val sourceExpired =
            code == 404 &&
                exception
                    ?.metaErrorCode() ==
                "SOURCE_NOT_FOUND"
        if (sourceExpired && source != null)
            controller.store.removeBinding(
                config.baseUrl,
                source.baseUrl
            )
        // Order matters: 401 wins over everything, and the expired-source case is tested before
        // the generic 404.
        val message = if (code == 401) {
            "Неверный API-токен. Проверьте подключение muzloprovod-meta в «Источниках»."
        } else if (sourceExpired) {
            "Зарегистрируйте Navidrome в подключении muzloprovod-meta."
        } else if (
            code in listOf(400, 404, 415)
        ) {
            "Сервис отклонил запрос. " +
                "Проверьте адрес Navidrome и совместимость API."
        } else if (code in listOf(500, 503)) {
            "Сервис оценок временно недоступен. " +
                "Повторите проверку позже."
        } else {
            "Не удалось связаться с сервисом " +
                "оценок. Проверьте адрес и сеть."
        }
        controller.change {
            it.copy(
                sourceReady = false,
                sourceId = if (sourceExpired) {
                    null
                } else {
                    it.sourceId
                },
                error = message,
                needsRegistration = sourceExpired
            )
        }
    }
} finally {
    // Only keys missing from loadedAt trigger a rescheduled pass; keys that are merely stale do
    // not.
    if (captured == controller.revision && controller.active &&
        controller.state.value.sourceReady &&
        !controller.authorizationFailed
    ) {
        val remaining = controller.visibleKeys(
            controller.state.value.sourceId
        ).any { it !in controller.loadedAt }
        if (remaining) controller.schedule()
    }
} }
