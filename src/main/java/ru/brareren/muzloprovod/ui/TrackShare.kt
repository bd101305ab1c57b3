/*
 * Holds what openTrackShare needs for one send intent: optional message text and file, the MIME
 * type, a title, the kind of item, an artist and an expiry time.
 */
package ru.brareren.muzloprovod.ui

import android.net.Uri
import ru.brareren.muzloprovod.data.ShareKind

data class TrackShare(
    val text: String? = null,
    val file: Uri? = null,
    val mimeType: String = "text/plain",
    val title: String = "",
    val kind: ShareKind = ShareKind.Collection,
    val artist: String? = null,
    val expiresAtMs: Long? = null,
)
