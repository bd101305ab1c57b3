package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.Album
import ru.brareren.muzloprovod.data.Artist

/**
 * The artist link is built only when both the artist id and the name are non-blank; otherwise only
 * the fallback name is kept.
 */
internal fun Album.detailTarget() = DetailTarget.Album(
    id = id,
    name = name,
    artist = artistId
        ?.takeIf(String::isNotBlank)
        ?.let { id -> artist?.takeIf(String::isNotBlank)?.let { name -> Artist(id = id, name = name) } },
    artistName = artist,
    coverArtId = coverArtId,
    releaseTypes = releaseTypes,
)
