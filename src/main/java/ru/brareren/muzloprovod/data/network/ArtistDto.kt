package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/**
 * Исполнитель и список его альбомов.
 */
@Serializable
data class ArtistDto(
    val id: String,
    val name: String = "",
    val album: List<AlbumDto> = emptyList()
)
