/*
 * Serializable list of PlaylistDto; an absent playlist field decodes as an empty list.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistListDto(
    val playlist: List<PlaylistDto> = emptyList()
)
