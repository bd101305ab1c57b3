/*
 * Serializable error payload that pairs a numeric code with a text message.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/**
 * Missing fields decode to 0 and an empty string rather than causing an error.
 */
@Serializable
data class ApiErrorDto(
    val code: Int = 0,
    val message: String = ""
)
