/*
 * Wraps a list of songs; an absent song key decodes as an empty list.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class SongListDto(
    val song: List<SongDto> = emptyList(),
)
