package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** Navidrome's own API, read only for what the Subsonic shares lack. */
interface NavidromeShareMetadataApi {
    @POST("auth/login")
    suspend fun login(@Body credentials: NavidromeCredentials): NavidromeLoginDto

    @GET("api/share")
    suspend fun shares(
        @Header("X-ND-Authorization") authorization: String,
        @Query("_start") start: Int,
        @Query("_end") end: Int,
    ): List<NavidromeShareMetadataDto>
}

@Serializable
data class NavidromeLoginDto(val token: String)

/** resourceIds is a comma-separated list. */
@Serializable
data class NavidromeShareMetadataDto(
    val id: String,
    val resourceIds: String? = null,
    val resourceType: String? = null,
    val contents: String? = null,
)
