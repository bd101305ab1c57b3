package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

/** A source found by one of its addresses. */
@Serializable
data class MetaSource(val sourceId: String, val name: String)
