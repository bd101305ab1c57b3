/*
 * Error body with a machine-readable code and message, read by metaErrorCode.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable data class MetaError(val code: String, val message: String)
