/*
 * Pairs a song entry with its similarity score, which defaults to 0.0 when absent.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class SonicMatchDto(
    val entry: SongDto,
    val similarity: Double = 0.0,
)
