package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

/**
 * Serializable because LibrarySnapshot holds albums; artistId and releaseTypes may be absent.
 */
@Serializable
data class Album(
    val id: String,
    val name: String,
    val artist: String,
    val coverArtId: String?,
    val songCount: Int,
    val year: Int?,
    val artistId: String? = null,
    val releaseTypes: List<String> = emptyList(),
)
