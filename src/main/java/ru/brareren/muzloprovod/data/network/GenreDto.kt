/*
 * Serializable genre entry; missing song and album counts decode as zero.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class GenreDto(
    val value: String,
    val songCount: Int = 0,
    val albumCount: Int = 0
)
