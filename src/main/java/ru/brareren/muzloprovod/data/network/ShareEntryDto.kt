/*
 * Holds one share entry for kotlinx serialization; every field has a default, so absent keys still
 * decode.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ShareEntryDto(
    val title: String = "",
    val name: String = "",
    val album: String = "",
    val artist: String = "",
    val isDir: Boolean = false,
)
