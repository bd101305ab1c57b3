/*
 * Holds one song's metadata as an immutable, serializable record, with optional details defaulting
 * to null, empty or zero.
 */
package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

/**
 * When decoding, properties with defaults may be absent from the input, while the first seven have
 * no defaults and must appear.
 */
@Serializable
data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val coverArtId: String?,
    val durationSeconds: Int,
    val starred: Boolean,
    val albumId: String? = null,
    val artists: List<Artist> = emptyList(),
    val playCount: Long? = null,
    val lastPlayedMs: Long? = null,
    val trackNumber: Int = 0,
    val addedAtMs: Long = 0L,
    val folderPath: String? = null,
    val genre: String? = null,
    val replayGain: ReplayGain? = null,
    val path: String? = null,
    // MusicBrainz recording ID.
    val mbzRecordingId: String? = null
)
