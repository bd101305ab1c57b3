/*
 * Wraps a DefaultAudioSink and reports every format other than raw PCM as unsupported, so encoded
 * audio is never passed straight to the device and decoded samples always go through the sink's
 * audio processors.
 */
package ru.brareren.muzloprovod.playback

import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.ForwardingAudioSink

@UnstableApi
internal class RawAudioSink(
    sink: DefaultAudioSink,
) : ForwardingAudioSink(sink) {
    override fun supportsFormat(format: Format): Boolean {
        return format.sampleMimeType == MimeTypes.AUDIO_RAW &&
            super.supportsFormat(format)
    }

    override fun getFormatSupport(format: Format): Int {
        return if (format.sampleMimeType == MimeTypes.AUDIO_RAW) {
            super.getFormatSupport(format)
        } else {
            AudioSink.SINK_FORMAT_UNSUPPORTED
        }
    }
}
