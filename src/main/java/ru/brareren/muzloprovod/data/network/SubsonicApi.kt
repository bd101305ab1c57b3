/*
 * Declares the Subsonic-style REST endpoints as Retrofit suspend calls that all return the same
 * SubsonicEnvelopeDto, so callers unwrap one envelope type and read whichever payload that
 * endpoint fills. Each path is relative and resolves against the Retrofit base URL. For a List
 * parameter, Retrofit sends one repeated query or form pair per element. A null optional parameter
 * is left out of the request entirely.
 */
package ru.brareren.muzloprovod.data.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SubsonicApi {
    @GET("rest/ping.view")
    suspend fun ping(): SubsonicEnvelopeDto

    @GET("rest/getAlbumList2.view")
    suspend fun albumList(
        @Query("type") type: String,
        @Query("size") size: Int = 12,
    ): SubsonicEnvelopeDto

    @GET("rest/getRandomSongs.view")
    suspend fun randomSongs(
        @Query("size") size: Int,
    ): SubsonicEnvelopeDto

    /**
     * count and offset page through one genre, so each following call moves offset by count: with
     * the defaults, offsets go 0, 500, 1000.
     */
    @GET("rest/getSongsByGenre.view")
    suspend fun songsByGenre(
        @Query("genre") genre: String,
        @Query("count") count: Int = 500,
        @Query("offset") offset: Int = 0,
    ): SubsonicEnvelopeDto

    @GET("rest/getSimilarSongs2.view")
    suspend fun similarSongs(
        @Query("id") songId: String,
        @Query("count") count: Int = 50,
    ): SubsonicEnvelopeDto

    @GET("rest/getSonicSimilarTracks.view")
    suspend fun sonicSimilarTracks(
        @Query("id") songId: String,
        @Query("count") count: Int = 50,
    ): SubsonicEnvelopeDto

    @GET("rest/getAlbum.view")
    suspend fun album(
        @Query("id") id: String,
    ): SubsonicEnvelopeDto

    @GET("rest/getArtist.view")
    suspend fun artist(
        @Query("id") id: String,
    ): SubsonicEnvelopeDto

    @GET("rest/getLyrics.view")
    suspend fun lyrics(
        @Query("artist") artist: String,
        @Query("title") title: String,
    ): SubsonicEnvelopeDto

    /**
     * Retrofit sends enhanced as the text true or false.
     */
    @GET("rest/getLyricsBySongId.view")
    suspend fun lyricsBySongId(
        @Query("id") songId: String,
        @Query("enhanced") enhanced: Boolean,
    ): SubsonicEnvelopeDto

    /**
     * This uses the same search3 endpoint as librarySongs. Here songCount defaults to 0, so by
     * default only album and artist counts are asked for.
     */
    @GET("rest/search3.view")
    suspend fun searchCatalog(
        @Query("query") query: String,
        @Query("albumCount") albumCount: Int,
        @Query("albumOffset") albumOffset: Int,
        @Query("artistCount") artistCount: Int,
        @Query("artistOffset") artistOffset: Int,
        @Query("songCount") songCount: Int = 0,
    ): SubsonicEnvelopeDto

    @GET("rest/getPlaylists.view")
    suspend fun playlists(): SubsonicEnvelopeDto

    @GET("rest/getPlaylist.view")
    suspend fun playlist(
        @Query("id") id: String,
    ): SubsonicEnvelopeDto

    /**
     * Each id becomes its own songId pair, so ["a","b"] gives songId=a&songId=b. An empty list
     * adds no songId at all.
     */
    @GET("rest/createPlaylist.view")
    suspend fun createPlaylist(
        @Query("name") name: String,
        @Query("songId") songIds: List<String>,
    ): SubsonicEnvelopeDto

    /**
     * This hits the createPlaylist endpoint again, but with playlistId instead of name, and as
     * POST form fields. The id list therefore travels in the request body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("rest/createPlaylist.view")
    suspend fun replacePlaylistSongs(
        @Field("playlistId") playlistId: String,
        @Field("songId") songIds: List<String>,
    ): SubsonicEnvelopeDto

    /**
     * Null arguments are omitted, so passing only name renames the playlist and leaves its songs
     * alone. songIndexToRemove takes positions within the playlist, not song ids.
     */
    @GET("rest/updatePlaylist.view")
    suspend fun updatePlaylist(
        @Query("playlistId") playlistId: String,
        @Query("name") name: String? = null,
        @Query("songIdToAdd") songIdsToAdd: List<String>? = null,
        @Query("songIndexToRemove") songIndexesToRemove: List<Int>? = null,
    ): SubsonicEnvelopeDto

    @GET("rest/deletePlaylist.view")
    suspend fun deletePlaylist(
        @Query("id") id: String,
    ): SubsonicEnvelopeDto

    @GET("rest/getStarred2.view")
    suspend fun favorites(): SubsonicEnvelopeDto

    @GET("rest/star.view")
    suspend fun star(
        @Query("id") songId: String,
    ): SubsonicEnvelopeDto

    @GET("rest/unstar.view")
    suspend fun unstar(
        @Query("id") songId: String,
    ): SubsonicEnvelopeDto

    @GET("rest/getShares.view")
    suspend fun shares(): SubsonicEnvelopeDto

    /**
     * A null expires or description is dropped from the form, so only the ids are sent by default.
     */
    @FormUrlEncoded
    @POST("rest/createShare.view")
    suspend fun createShare(
        @Field("id") resourceIds: List<String>,
        @Field("expires") expiresAtMs: Long? = null,
        @Field("description") description: String? = null,
    ): SubsonicEnvelopeDto

    /**
     * Unlike createShare, all three values are required here, so every update sends both expires
     * and description.
     */
    @GET("rest/updateShare.view")
    suspend fun updateShare(
        @Query("id") shareId: String,
        @Query("expires") expiresAtMs: Long,
        @Query("description") description: String,
    ): SubsonicEnvelopeDto

    @GET("rest/deleteShare.view")
    suspend fun deleteShare(
        @Query("id") shareId: String,
    ): SubsonicEnvelopeDto

    /**
     * Pages through all songs via search3 with an empty query. With artistCount and albumCount at
     * 0, results are limited to songs; each call advances offset by count.
     */
    @GET("rest/search3.view")
    suspend fun librarySongs(
        @Query("songOffset") offset: Int,
        @Query("songCount") count: Int = 500,
        @Query("query") query: String = "",
        @Query("artistCount") artistCount: Int = 0,
        @Query("albumCount") albumCount: Int = 0,
    ): SubsonicEnvelopeDto

    @GET("rest/getGenres.view")
    suspend fun genres(): SubsonicEnvelopeDto

    @GET("rest/getPlayQueue.view")
    suspend fun playQueue(): SubsonicEnvelopeDto

    /**
     * With the defaults, no id pair is sent, and current and position are omitted.
     */
    @GET("rest/savePlayQueue.view")
    suspend fun savePlayQueue(
        @Query("id") songIds: List<String> = emptyList(),
        @Query("current") currentSongId: String? = null,
        @Query("position") positionMs: Long? = null,
    ): SubsonicEnvelopeDto

    @GET("rest/scrobble.view")
    suspend fun scrobble(
        @Query("id") songId: String,
        @Query("time") startedAtMs: Long,
        @Query("submission") submission: Boolean,
    ): SubsonicEnvelopeDto

}
