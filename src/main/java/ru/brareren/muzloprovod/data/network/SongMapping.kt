/*
 * Converts a network SongDto into the app's Song model, replacing a blank title or artist name
 * with caller-supplied placeholders and turning blank optional ids into null. Artist entries
 * without an id or name are dropped, and entries that repeat an id are removed before the song is
 * built.
 */
package ru.brareren.muzloprovod.data.network

import java.time.Instant
import ru.brareren.muzloprovod.data.Artist
import ru.brareren.muzloprovod.data.Song

fun SongDto.toSong(
    unknownTitle: String,
    unknownArtist: String,
    missingPlayCountIsZero: Boolean = false,
): Song {
    // Fall back to the single artistId when no usable artist entries are present
    val artists = artists
        .filter { it.id.isNotBlank() && it.name.isNotBlank() }
        .map { Artist(id = it.id, name = it.name) }
        .distinctBy { it.id }
        .ifEmpty {
            artistId?.takeIf { it.isNotBlank() }?.let {
                listOf(Artist(id = it, name = artist.ifBlank { unknownArtist }))
            } ?: emptyList()
        }

    return Song(
        id = id,
        title = title.ifBlank { unknownTitle },
        artist = artist.ifBlank { unknownArtist },
        album = album,
        coverArtId = coverArt?.takeIf { it.isNotBlank() },
        durationSeconds = duration,
        starred = !starred.isNullOrBlank(),
        albumId = albumId?.takeIf { it.isNotBlank() },
        artists = artists,
        playCount = playCount ?: if (missingPlayCountIsZero) 0L else null,
        lastPlayedMs = played?.let { value ->
            runCatching { Instant.parse(value).toEpochMilli() }.getOrNull()
        },
        genre = genre?.takeIf { it.isNotBlank() },
        replayGain = replayGain,
        path = path,
        mbzRecordingId = mbzRecordingId,
    )
}
