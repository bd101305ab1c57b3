/*
 * Serializable share record whose fields all have defaults, so JSON lacking any key still decodes
 * to empty strings, null created and expires, zero visits and no entries.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ShareDto(
    val id: String = "",
    val url: String = "",
    val description: String = "",
    val created: String? = null,
    val expires: String? = null,
    val visitCount: Long = 0,
    val entry: List<ShareEntryDto> = listOf()
)
