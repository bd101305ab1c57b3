/*
 * Builds a TrackShare for a song in one of two ways. For a local source it shares the audio file
 * itself, after checking that its content URI can still be opened. For any other source it asks
 * the server client to create a share link that may expire.
 */
package ru.brareren.muzloprovod.ui

import android.app.Application
import android.content.ContentResolver
import android.net.Uri

import ru.brareren.muzloprovod.data.NavidromeClient
import ru.brareren.muzloprovod.data.ServerProfile
import ru.brareren.muzloprovod.data.ShareKind
import ru.brareren.muzloprovod.data.ShareLifetime
import ru.brareren.muzloprovod.data.Song
import ru.brareren.muzloprovod.data.SourceType

internal suspend fun buildTrackShare(
    server: ServerProfile,
    song: Song,
    model: AppViewModel,
    lifetime: ShareLifetime?
): TrackShare {
    if (server.type == SourceType.Local) {
        val uri = Uri.parse(song.id)
        require(uri.scheme == ContentResolver.SCHEME_CONTENT)
        val resolver = model.getApplication<Application>().contentResolver
        // Opening the descriptor only verifies that the audio is still readable
        resolver.openFileDescriptor(uri, "r")?.close()
            ?: error("Audio unavailable")
        return TrackShare(
            file = uri,
            mimeType = resolver.getType(uri) ?: "audio/*",
            title = song.title,
            kind = ShareKind.Track,
            artist = song.artist
        )
    }
    // A null lifetime leaves expiresAt null for both createShare and the stored share.
    val expiresAt = lifetime?.expiresAt(System.currentTimeMillis())
    return TrackShare(
        text = NavidromeClient().createShare(server, song.id, expiresAt),
        title = song.title,
        kind = ShareKind.Track,
        artist = song.artist,
        expiresAtMs = expiresAt
    )
}
