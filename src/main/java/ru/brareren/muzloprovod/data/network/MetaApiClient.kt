/*
 * Builds a Retrofit MetaApi client over OkHttp with kotlinx JSON, plus helpers. createMetaApi
 * validates the base URL and token, then its interceptor adds the bearer token to each request
 * outside the health path. The shared metaJson ignores unknown keys for both responses and decoded
 * error bodies.
 */
package ru.brareren.muzloprovod.data.network

import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import ru.brareren.muzloprovod.data.Song

private val metaJson = Json { ignoreUnknownKeys = true }

/**
 * Returns null when the error body is absent, is not JSON, or lacks a code.
 */
fun HttpException.metaErrorCode(): String? =
    runCatching { metaJson.decodeFromString<MetaError>(response()?.errorBody()?.string().orEmpty()).code }.getOrNull()

/**
 * Blank strings and non-positive durations become null, and 215 seconds gives 215000 ms.
 */
fun Song.metaTrack() = MetaTrack(
    trackId = id, title = title.ifBlank { null }, artist = artist.ifBlank { null },
    album = album.ifBlank { null }, durationMs = durationSeconds.takeIf { it > 0 }?.times(1000L),
    localPath = path, mbzRecordingId = mbzRecordingId,
)

fun createMetaApi(baseUrl: String, token: String): MetaApi {
    val base = (baseUrl.trim().trimEnd('/') + "/").toHttpUrl()
    require(base.username.isEmpty() && base.password.isEmpty())
    require(base.query == null && base.fragment == null)
    require(token.isNotBlank() && token.none { it == '\r' || it == '\n' })
    val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).callTimeout(30, TimeUnit.SECONDS)
        .followRedirects(false).followSslRedirects(false)
        .addInterceptor(Interceptor { chain ->
            val request = chain.request()
            // The health endpoint is called without the bearer token.
            val protectedApi = request.url.encodedPath != base.encodedPath + "api/v1/health"
            // With base path "/x/", only "/x/api/v1/health" is sent without the header.
            chain.proceed(if (protectedApi) request.newBuilder().header("Authorization", "Bearer $token").build() else request)
        }).build()
    return Retrofit.Builder().baseUrl(base).client(client)
        .addConverterFactory(metaJson.asConverterFactory("application/json".toMediaType())).build()
        .create(MetaApi::class.java)
}

fun validateMetaTrack(sourceId: String, trackId: String) {
    // The round-trip check rejects short forms like "1-2-3-4-5" that UUID.fromString accepts.
    require(UUID.fromString(sourceId).toString().equals(sourceId, ignoreCase = true))
    require(trackId.isNotBlank() && trackId.length <= 512)
}
