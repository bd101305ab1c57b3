/*
 * Serializable play queue; missing fields decode as null, zero or an empty SongDto list.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class PlayQueueDto(
    val current: String? = null,
    val position: Long = 0,
    val entry: List<SongDto> = emptyList(),
)
