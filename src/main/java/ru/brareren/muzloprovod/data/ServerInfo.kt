/*
 * Immutable pair of type and version strings with value equality.
 */
package ru.brareren.muzloprovod.data

data class ServerInfo(val type: String, val version: String)
