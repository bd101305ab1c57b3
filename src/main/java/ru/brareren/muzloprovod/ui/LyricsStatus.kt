/*
 * Player lyrics states, set by syncCurrentLyrics and checkCurrentLyrics.
 */
package ru.brareren.muzloprovod.ui

enum class LyricsStatus {
    Unknown,
    Loading,
    Available,
    Missing,
    Error
}
