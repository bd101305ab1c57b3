/*
 * Holds one immutable snapshot of the meta-service screen state. Every field has a default, so
 * MetaUiState() is the empty starting state. Updates build a new snapshot with copy, as the
 * authorization branch of setRating does.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.RatingKey
import ru.brareren.muzloprovod.data.RatingState
import ru.brareren.muzloprovod.data.network.MetaRegisteredSource

data class MetaUiState(
    val configured: Boolean = false,
    val baseUrl: String = "",
    val busy: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val sourceId: String? = null,
    val sourceName: String? = null,
    val sourceReady: Boolean = false,
    val account: String? = null,
    val ratings: Map<RatingKey, RatingState> = emptyMap(),
    val needsRegistration: Boolean = false,
    val registeredSources: List<MetaRegisteredSource> = emptyList(),
    val registryLoading: Boolean = false,
    val albumSaving: Boolean = false,
    val artistSaving: Boolean = false,
    val filterEnabled: Boolean = false,
)
