/*
 * Copies the six fields of a pending scrobble between the model and its database entity, in both
 * directions.
 */
package ru.brareren.muzloprovod.data

internal fun PendingScrobble.toEntity(): PendingScrobbleEntity =
    PendingScrobbleEntity(eventId, serverId, baseUrl, username, songId, startedAtMs)

internal fun PendingScrobbleEntity.toModel(): PendingScrobble =
    PendingScrobble(eventId, serverId, baseUrl, username, songId, startedAtMs)
