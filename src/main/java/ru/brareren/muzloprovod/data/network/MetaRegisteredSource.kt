/*
 * Serializable record of a source's id, name and addresses, all required.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class MetaRegisteredSource(
    val sourceId: String,
    val name: String,
    val addresses: List<String>,
)
