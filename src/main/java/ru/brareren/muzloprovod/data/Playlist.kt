/*
 * A plain value for a playlist: id, name, track count, total duration in seconds and an optional
 * cover art id.
 */
package ru.brareren.muzloprovod.data

data class Playlist(
    val id: String,
    val name: String,
    val songCount: Int,
    val durationSeconds: Long,
    val coverArtId: String?,
)
