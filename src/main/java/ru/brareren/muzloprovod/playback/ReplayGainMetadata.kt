/*
 * Pulls ReplayGain values from Media3 metadata. Vorbis comments, ID3 user text frames and
 * iTunes-domain internal frames are flattened into key/value pairs. replayGainFromTags then parses
 * those pairs into numbers, so any tag list, whatever its source, goes through the same parsing.
 */
package ru.brareren.muzloprovod.playback

import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.id3.InternalFrame
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.extractor.metadata.vorbis.VorbisComment

import java.util.Locale

import ru.brareren.muzloprovod.data.ReplayGain

internal fun replayGainFromMetadata(metadata: Metadata): ReplayGain? {
    val tags = mutableListOf<Pair<String, String>>()

    for (index in 0 until metadata.length()) {
        when (val entry = metadata[index]) {
            is VorbisComment -> tags += entry.key to entry.value
            is TextInformationFrame -> {
                // Only TXXX/TXX user text frames are used, keyed by their description; other text
                // frames are skipped.
                val key = entry.description.takeIf {
                    entry.id == "TXXX" || entry.id == "TXX"
                } ?: continue
                // Only the first value of the frame is taken.
                tags += key to entry.values.first()
            }
            is InternalFrame -> {
                if (entry.domain == "com.apple.iTunes") {
                    tags += entry.description to entry.text
                }
            }
            else -> continue
        }
    }
    return replayGainFromTags(tags)
}

internal fun replayGainFromTags(tags: List<Pair<String, String>>): ReplayGain? {
    // An optional dB suffix is stripped in any case, so " -6.50 dB " gives -6.5. Keys are
    // uppercased, and if a key repeats, the later value wins. Values that are unparsable, NaN or
    // infinite are dropped.
    val values = tags.mapNotNull { (key, rawValue) ->
        val number = rawValue.trim()
            .replace(Regex("(?i)\\s*dB$"), "")
            .trim()
            .toDoubleOrNull()
        if (number == null || !number.isFinite()) null
        else key.uppercase(Locale.ROOT) to number
    }.toMap()

    // Peaks of zero or below are discarded. Null is returned when the result equals a default
    // ReplayGain().
    return ReplayGain(
        trackGain = values["REPLAYGAIN_TRACK_GAIN"],
        albumGain = values["REPLAYGAIN_ALBUM_GAIN"],
        trackPeak = values["REPLAYGAIN_TRACK_PEAK"]?.takeIf { it > 0.0 },
        albumPeak = values["REPLAYGAIN_ALBUM_PEAK"]?.takeIf { it > 0.0 }
    ).takeIf { it != ReplayGain() }
}
