package ru.brareren.muzloprovod.data.network

import kotlinx.serialization.Serializable

@Serializable
data class NavidromeCredentials(val username: String, val password: String)
