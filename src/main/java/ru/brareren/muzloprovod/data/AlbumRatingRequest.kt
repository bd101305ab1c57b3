package ru.brareren.muzloprovod.data

import ru.brareren.muzloprovod.data.network.ManualRating
import ru.brareren.muzloprovod.data.network.MetaTrack
import ru.brareren.muzloprovod.data.network.metaTrack
import ru.brareren.muzloprovod.data.network.validateMetaTrack

/**
 * One batch rating for the meta service: 1 to 1000 track ids of one source. [tracks] describes
 * them when known; UNKNOWN as [rating] deletes their ratings.
 */
class AlbumRatingRequest(
    val sourceId: String,
    val trackIds: List<String>,
    val rating: ManualRating,
    val tracks: List<MetaTrack>? = null,
) {
    init {
        require(trackIds.size in 1..1000)
        trackIds.forEach { validateMetaTrack(sourceId, it) }
    }
}

/** Loads the album and builds a rating request after validating its complete track list. */
suspend fun loadAlbumRatingRequest(
    albumId: String,
    sourceId: String,
    rating: ManualRating,
    load: suspend () -> Pair<Album, List<Song>>
): AlbumRatingRequest {
    val (album, tracks) = load()
    // The album must match the requested id and its reported song count must equal the loaded
    // list, so a partial or mismatched load is rejected before anything is sent.
    if (album.id != albumId || album.songCount != tracks.size) {
        throw AlbumRatingException(
            "Не удалось получить полный список треков альбома. Повторите попытку."
        )
    }
    if (tracks.isEmpty()) {
        throw AlbumRatingException("В альбоме нет треков для оценки.")
    }
    // More than 1000 tracks is refused outright rather than split into several requests.
    if (tracks.size > 1000) {
        throw AlbumRatingException(
            "В альбоме более 1000 треков. Сервис не поддерживает оценку такого альбома одним запросом."
        )
    }
    // Every id must be non-blank and at most 512 characters; one bad id rejects the whole album.
    if (tracks.any { it.id.isBlank() || it.id.length > 512 }) {
        throw AlbumRatingException(
            "В альбоме есть треки с некорректными ID. Оценка не отправлена."
        )
    }
    // Duplicate ids collapse to one entry, so trackIds can be shorter than the loaded list; tracks
    // uses the same first-occurrence order.
    val ids = tracks.map { it.id }.distinct()
    return AlbumRatingRequest(
        sourceId = sourceId,
        trackIds = ids,
        rating = rating,
        tracks = tracks.distinctBy { it.id }.map(Song::metaTrack)
    )
}
