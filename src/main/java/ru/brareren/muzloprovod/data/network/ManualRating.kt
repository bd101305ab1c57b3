package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/** The user's manual rating of a track. */
@Serializable
enum class ManualRating { SAFE, EXPLICIT, UNKNOWN }
