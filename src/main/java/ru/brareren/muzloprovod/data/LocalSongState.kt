/*
 * Per-song local state, with null meaning no recorded play time.
 */
package ru.brareren.muzloprovod.data

data class LocalSongState(
    val favorite: Boolean,
    val playCount: Long,
    val lastPlayedMs: Long?,
)
