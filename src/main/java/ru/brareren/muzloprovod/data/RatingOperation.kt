package ru.brareren.muzloprovod.data

/** The rating call that failed: reading ratings or saving one. */
enum class RatingOperation { Load, Save }
