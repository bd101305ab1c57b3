package ru.brareren.muzloprovod.data

import java.util.Locale

/**
 * Splits a semicolon-separated genre field; blank parts are dropped and case-insensitive
 * duplicates keep the first spelling.
 */
internal fun Song.genreNames(): List<String> = genre.orEmpty()
    .split(';')
    .map { it.trim() }
    .filter { it.isNotBlank() }
    .distinctBy { it.lowercase(Locale.ROOT) }
