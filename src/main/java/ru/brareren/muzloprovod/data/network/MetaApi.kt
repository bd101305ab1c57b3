package ru.brareren.muzloprovod.data.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/** meta-service's HTTP API. All under `/api/v1`. */
interface MetaApi {
    /** Registers a source. */
    @POST("api/v1/sources")
    suspend fun createSource(@Body request: CreateMetaSourceRequest): MetaRegisteredSource

    /** The source by its metaSourceId. */
    @GET("api/v1/sources/{sourceId}")
    suspend fun source(@Path("sourceId") sourceId: String): MetaRegisteredSource

    /** All registered sources. */
    @GET("api/v1/sources")
    suspend fun sources(): List<MetaRegisteredSource>

    /** Resolves a source from the given request. */
    @POST("api/v1/sources/resolve")
    suspend fun resolveSource(@Body request: ResolveMetaSourceRequest): MetaSource

    /** Updates this source's addresses. */
    @PATCH("api/v1/sources/{sourceId}")
    suspend fun updateSourceAddresses(
        @Path("sourceId") sourceId: String,
        @Body request: UpdateMetaSourceAddresses,
    ): MetaRegisteredSource

    /** Resolves track ids into ratings. */
    @POST("api/v1/ratings/resolve")
    suspend fun resolve(@Body request: ResolveRatingsRequest): ResolveRatingsResponse

    /** Manual rating set for one track (the user's vote). */
    @PUT("api/v1/sources/{sourceId}/tracks/{trackId}/rating")
    suspend fun put(
        @Path("sourceId") sourceId: String,
        @Path("trackId") trackId: String,
        @Body request: SetRatingRequest,
    ): MetaRating

    /** Clears the manual rating for one track. */
    @DELETE("api/v1/sources/{sourceId}/tracks/{trackId}/rating")
    suspend fun delete(@Path("sourceId") sourceId: String, @Path("trackId") trackId: String)

    /** Batch update of manual ratings. */
    @PUT("api/v1/ratings/batch")
    suspend fun batch(@Body request: BatchRatingsRequest): ResolveRatingsResponse

    /** Batch removal of manual ratings. */
    @POST("api/v1/ratings/batch/delete")
    suspend fun deleteBatch(@Body request: DeleteBatchRatingsRequest)

    /** Meta health. */
    @GET("api/v1/health")
    suspend fun health(): MetaHealth
}
