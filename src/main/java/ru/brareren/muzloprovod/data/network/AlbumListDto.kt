/*
 * Serializable wrapper for a list of album records, decoded by kotlinx.serialization.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/**
 * If the "album" key is missing, decoding gives an empty list instead of failing.
 */
@Serializable
data class AlbumListDto(
    val album: List<AlbumDto> = emptyList()
)
