/*
 * Holds a serializable list of address strings for kotlinx.serialization.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class UpdateMetaSourceAddresses(
    val addresses: List<String>,
)
