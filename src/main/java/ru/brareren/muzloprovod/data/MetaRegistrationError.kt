/*
 * Turns an exception thrown while registering with muzloprovod-meta into a Russian hint for the
 * user. HTTP failures are sorted by status code, network, TLS and parsing failures by exception
 * type, and anything else gets a generic message.
 */
package ru.brareren.muzloprovod.data

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlinx.serialization.SerializationException

import retrofit2.HttpException

/**
 * Branches are tried top to bottom, so subclasses must stay above their parents. The four network
 * exceptions and SSLException are all IOExceptions, and SerializationException is an
 * IllegalArgumentException. Moving IOException or IllegalArgumentException higher would swallow
 * them.
 */
internal fun metaRegistrationError(error: Exception): String = when (error) {
    is HttpException -> when (error.code()) {
        // Exact codes are matched before the ranges. A 302 gets the redirect text, a 503 gets the
        // service-error text with its code inserted, and a code such as 418 falls to the last
        // generic HTTP text.
        401 -> "Неверный API-токен. Проверьте его в подключении сервиса."
        409 -> "Адрес уже связан с другим источником. Повторите проверку подключения."
        400 -> "Сервис отклонил регистрацию. Проверьте адрес Navidrome."
        404, 405 -> "API регистрации не найден. Проверьте URL muzloprovod-meta и версию сервиса."
        415 -> "Сервис не поддерживает формат регистрации. Проверьте версию muzloprovod-meta."
        in 300..399 -> "Сервис перенаправляет запрос. Укажите конечный URL muzloprovod-meta, включая HTTP или HTTPS."
        in 500..599 -> "Ошибка сервиса muzloprovod-meta (HTTP ${error.code()}). Проверьте журнал сервиса и повторите попытку."
        else -> "Сервис отклонил регистрацию (HTTP ${error.code()}). Проверьте подключение."
    }
    is UnknownHostException -> "Не удалось найти адрес muzloprovod-meta. Проверьте URL и DNS на устройстве."
    is ConnectException -> "Не удалось подключиться к muzloprovod-meta. Проверьте адрес, порт и доступ с устройства. localhost указывает на само устройство."
    is SocketTimeoutException -> "Сервис muzloprovod-meta не ответил вовремя. Проверьте доступ с устройства и повторите попытку."
    is SSLException -> "Не удалось установить защищённое соединение с muzloprovod-meta. Проверьте HTTPS и сертификат сервера."
    is SerializationException -> "Сервис вернул неожиданный ответ. Проверьте URL muzloprovod-meta и совместимость API."
    is IllegalArgumentException -> "Проверьте URL muzloprovod-meta, API-токен и формат ответа сервиса."
    is IOException -> "Соединение с muzloprovod-meta прервано. Проверьте сеть на устройстве и повторите попытку."
    else -> "Не удалось подтвердить регистрацию Navidrome. Проверьте подключение и совместимость сервиса."
}
