/*
 * Serializable record tying a track id to a ManualRating.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class MetaRating(
    val trackId: String,
    val rating: ManualRating,
    val origin: String? = null,
    val version: Long? = null,
    val updatedAt: String? = null,
    val sourceId: String? = null,
    val createdAt: String? = null,
)
