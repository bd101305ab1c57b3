/*
 * Serializable request body naming a meta source and listing its addresses.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class CreateMetaSourceRequest(
    val name: String,
    val addresses: List<String>,
)
