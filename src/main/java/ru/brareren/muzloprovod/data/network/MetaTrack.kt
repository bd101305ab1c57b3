package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/** What the meta service may learn of a track besides its id. */
@Serializable
data class MetaTrack(
    val trackId: String,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val durationMs: Long? = null,
    val localPath: String? = null,
    val mbzRecordingId: String? = null,
)
