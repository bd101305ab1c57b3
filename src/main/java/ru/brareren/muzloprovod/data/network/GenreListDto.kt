/*
 * Serializable genre list wrapper; a missing genre field decodes as empty.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class GenreListDto(
    val genre: List<GenreDto> = emptyList()
)
