package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/** The search3 payload; each list is empty when the server omits it. */
@Serializable
data class SearchResultDto(
    val song: List<SongDto> = emptyList(),
    val album: List<AlbumDto> = emptyList(),
    val artist: List<ArtistDto> = emptyList(),
)
