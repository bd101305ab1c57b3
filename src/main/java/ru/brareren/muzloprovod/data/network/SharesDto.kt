/*
 * Wraps a list of shares; an absent share key decodes as an empty list.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class SharesDto(
    val share: List<ShareDto> = emptyList(),
)
