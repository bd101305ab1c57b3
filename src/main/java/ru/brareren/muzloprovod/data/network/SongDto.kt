package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable
import ru.brareren.muzloprovod.data.ReplayGain

/**
 * Only id is required; every other field has a default, so a response that omits any of them still
 * deserializes, with empty strings, zero duration, an empty artist list or null instead.
 */
@Serializable
data class SongDto(
	val id: String,
	val title: String = "",
	val artist: String = "",
	val album: String = "",
	val albumId: String? = null,
	val artistId: String? = null,
	/** Все артисты трека; по умолчанию пустой список. */
	val artists: List<ArtistDto> = emptyList(),
	val coverArt: String? = null,
	val duration: Int = 0,
	/** Null if the song is not starred. */
	val starred: String? = null,
	val playCount: Long? = null,
	val played: String? = null,
	/** Тег жанра. */
	val genre: String? = null,
	/** ReplayGain metadata. Может быть null. */
	val replayGain: ReplayGain? = null,
	/** Путь трека на сервере. */
	val path: String? = null,
	/** MusicBrainz recording id (может быть null). */
	val mbzRecordingId: String? = null
)
