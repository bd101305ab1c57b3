package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/**
 * Only id is required; song is filled only by getAlbum.
 */
@Serializable
data class AlbumDto(
    val id: String,
    val name: String = "",
    val artist: String = "",
    val artistId: String? = null,
    val coverArt: String? = null,
    val songCount: Int = 0,
    val year: Int? = null,
    val releaseTypes: List<String> = emptyList(),
    val song: List<SongDto> = emptyList(),
)
