/*
 * Builds an Android send intent from a TrackShare and opens the system chooser with it. The
 * message text is assembled from localized string templates, and a file URI is attached when
 * present. The two composition locals let composables reach the track and collection share
 * handlers without passing them down. Both default to null, so any reader must cope with no
 * handler being provided.
 */
package ru.brareren.muzloprovod.ui

import android.content.ClipData
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.staticCompositionLocalOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.brareren.muzloprovod.R
import ru.brareren.muzloprovod.data.ShareKind
import ru.brareren.muzloprovod.data.ShareRequest
import ru.brareren.muzloprovod.data.Song

val LocalTrackSharing = staticCompositionLocalOf<((Song) -> Unit)?> { null }
val LocalCollectionSharing = staticCompositionLocalOf<((ShareRequest) -> Unit)?> { null }

fun Context.openTrackShare(share: TrackShare) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = share.mimeType
        // Lines go in a fixed order: intro, the kind-specific title line, artist, expiry, then
        // free text after a blank line. Each optional line is skipped when its value is null or
        // blank.
        val text = buildString {
            append(getString(R.string.share_message_intro))
            if (share.title.isNotBlank()) {
                append('\n')
                append(
                    getString(
                        when (share.kind) {
                            ShareKind.Track -> R.string.share_message_track
                            ShareKind.Album -> R.string.share_message_album
                            ShareKind.Artist -> R.string.share_message_artist
                            ShareKind.Playlist -> R.string.share_message_playlist
                            ShareKind.Collection -> R.string.share_message_collection
                        },
                        share.title,
                    ),
                )
            }
            share.artist?.takeIf { it.isNotBlank() }?.let {
                append('\n')
                append(getString(R.string.share_message_artist, it))
            }
            share.expiresAtMs?.let { expiresAtMs ->
                val date = SimpleDateFormat("d MMM yyyy, HH:mm z", Locale.getDefault())
                    .format(Date(expiresAtMs))
                append('\n')
                append(getString(R.string.share_message_expires, date))
            }
            share.text?.takeIf { it.isNotBlank() }?.let {
                append("\n\n")
                append(it)
            }
        }
        putExtra(Intent.EXTRA_TEXT, text)
        // The subject is set only for a non-blank title, so a blank title adds neither a subject
        // nor a title line.
        if (share.title.isNotBlank()) {
            putExtra(Intent.EXTRA_SUBJECT, share.title)
        }
        share.file?.let {
            putExtra(Intent.EXTRA_STREAM, it)
            // The read-grant flag applies to the intent's data and ClipData URIs, so setting
            // ClipData lets the chosen app open the content URI.
            clipData = ClipData.newRawUri("Audio", it)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
    // Wrapping the intent in a chooser shows the app picker on every share, titled with the
    // share_track string.
    startActivity(Intent.createChooser(intent, getString(R.string.share_track)))
}
