/*
 * Library tabs; only a blank Tracks query sends no search request.
 */
package ru.brareren.muzloprovod.ui

enum class LibraryTab {
    Tracks,
    Albums,
    Artists
}
