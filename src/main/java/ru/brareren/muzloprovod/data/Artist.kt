/*
 * Serializable artist record holding an identifier and display name.
 */
package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

@Serializable
data class Artist(val id: String, val name: String)
