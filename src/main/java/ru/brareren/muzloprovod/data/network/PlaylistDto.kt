/*
 * Serializable playlist: id must be present, and other absent fields default to empty, zero or
 * null.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistDto(
    val id: String,
    val name: String = "",
    val songCount: Int = 0,
    val duration: Long = 0,
    val coverArt: String? = null,
    val entry: List<SongDto> = emptyList(),
)
