package ru.brareren.muzloprovod.data

/** Where loading a track's rating stands. */
enum class RatingLoadStatus { NotLoaded, Loading, Loaded, Error }
