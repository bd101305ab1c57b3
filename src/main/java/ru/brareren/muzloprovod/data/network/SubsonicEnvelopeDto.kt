/*
 * Maps the JSON root key subsonic-response onto response for every SubsonicApi call.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubsonicEnvelopeDto(
    @SerialName("subsonic-response")
    val response: SubsonicResponseDto,
)
