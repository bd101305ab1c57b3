/*
 * Holds a delayed scrobble event together with the server id, address and user it was recorded
 * for.
 */
package ru.brareren.muzloprovod.data

/** Отложенное событие скроббла, привязанное к серверу и пользователю. */
data class PendingScrobble(
    val eventId: String,
    val serverId: String,
    val baseUrl: String,
    val username: String,
    val songId: String,
    val startedAtMs: Long
) {
    fun matches(server: ServerProfile): Boolean = serverId == server.id &&
        baseUrl == server.baseUrl.trim().trimEnd('/') && username == server.username
}
