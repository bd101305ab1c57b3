/*
 * Chooses whether ReplayGain is ignored or which gain value applies.
 */
package ru.brareren.muzloprovod.data

enum class ReplayGainMode { Off, Track, Album }
