/*
 * Process-wide stream of rating changes per service, with room for 64 undelivered events.
 */
package ru.brareren.muzloprovod.data

import kotlinx.coroutines.flow.MutableSharedFlow
import ru.brareren.muzloprovod.data.network.MetaRating

object RatingChanges {
    data class Change(val service: String, val values: Map<RatingKey, MetaRating>)

    val events = MutableSharedFlow<Change>(extraBufferCapacity = 64)
}
