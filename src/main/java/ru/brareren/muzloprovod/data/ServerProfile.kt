/*
 * Plain connection details for one server, with an unencrypted password and Navidrome as the
 * default source type.
 */
package ru.brareren.muzloprovod.data

data class ServerProfile(
    val id: String,
    val name: String,
    val baseUrl: String,
    val username: String,
    val password: String,
    val type: SourceType = SourceType.Navidrome,
)
