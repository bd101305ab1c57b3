/*
 * Holds lyrics as a single text value, which decodes as empty when missing.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class LyricsDto(
    val value: String = ""
)
