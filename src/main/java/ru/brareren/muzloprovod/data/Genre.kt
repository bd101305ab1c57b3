package ru.brareren.muzloprovod.data

import kotlinx.serialization.Serializable

@Serializable
data class Genre(val name: String, val songCount: Int, val albumCount: Int)
