/*
 * Models one Subsonic API response body as a serializable class whose nullable fields each hold a
 * different kind of payload.
 */
package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON decodes to an empty string, null or
 * an empty list, and a response with only one payload or only an error still decodes.
 */
@Serializable
data class SubsonicResponseDto(
    val status: String = "",
    val type: String = "",
    val version: String = "",
    val serverVersion: String = "",
    val randomSongs: SongListDto? = null,
    val searchResult3: SearchResultDto? = null,
    val starred2: SongListDto? = null,
    val albumList2: AlbumListDto? = null,
    val songsByGenre: SongListDto? = null,
    val similarSongs2: SongListDto? = null,
    val sonicMatch: List<SonicMatchDto> = emptyList(),
    val album: AlbumDto? = null,
    val artist: ArtistDto? = null,
    val playlists: PlaylistListDto? = null,
    val playlist: PlaylistDto? = null,
    val playQueue: PlayQueueDto? = null,
    val genres: GenreListDto? = null,
    val lyrics: LyricsDto? = null,
    val lyricsList: LyricsListDto? = null,
    val error: ApiErrorDto? = null,
    val shares: SharesDto? = null,
)
