package ru.brareren.muzloprovod.data

/**
 * A request to share a collection of tracks, given by their [ids] under a [title].
 * [kind] tells what is being shared; an album may also carry its [artist].
 */
data class ShareRequest(
    val title: String,
    val ids: List<String>,
    val kind: ShareKind = ShareKind.Collection,
    val artist: String? = null,
)
