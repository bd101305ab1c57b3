/*
 * Off, repeat the whole queue, or repeat one track.
 */
package ru.brareren.muzloprovod.playback

enum class RepeatMode {
    Off,
    All,
    One,
}
