/*
 * Serializable payload carrying one required address string, which has no default.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ResolveMetaSourceRequest(
    val address: String
)
