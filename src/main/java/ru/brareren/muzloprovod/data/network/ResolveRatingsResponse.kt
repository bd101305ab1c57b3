package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class ResolveRatingsResponse(val ratings: List<MetaRating> = emptyList())
