/*
 * Holds one lyric line's text and its optional start; missing fields decode to their defaults.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class LyricLineDto(
    val value: String = "",
    val start: Long? = null
)
