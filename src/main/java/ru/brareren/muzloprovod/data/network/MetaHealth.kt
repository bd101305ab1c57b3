/*
 * Serializable JSON payload that carries a single status string.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable data class MetaHealth(val status: String)
