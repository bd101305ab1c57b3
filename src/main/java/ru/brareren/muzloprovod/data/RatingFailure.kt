package ru.brareren.muzloprovod.data

/** Why a rating call failed: a rejected token, a server error, the network or a bad answer. */
enum class RatingFailure { Authorization, Server, Network, InvalidResponse }
