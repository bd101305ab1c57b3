package ru.brareren.muzloprovod.data

/**
 * Identifies one track's rating: the meta service's source id and the track id within it.
 */
data class RatingKey(
    val sourceId: String,
    val trackId: String,
)
