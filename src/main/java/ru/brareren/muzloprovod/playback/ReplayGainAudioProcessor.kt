/*
 * Applies a linear gain to 16-bit PCM audio in a Media3 processing chain. onConfigure rejects
 * every other encoding and passes the format through unchanged. queueInput then copies each input
 * buffer, or scales it sample by sample, into a buffer the processor owns. Another thread may
 * change gain while playback runs.
 */
package ru.brareren.muzloprovod.playback

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi

import java.nio.Buffer
import java.nio.ByteBuffer

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * The result is rounded to the nearest integer and clamped, so 20000 at gain 2.0 gives 32767
 * rather than wrapping to a negative value.
 */
internal fun scalePcm16(sample: Short, gain: Float): Short =
    (sample.toDouble() * gain).roundToInt()
        .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
        .toShort()

@OptIn(UnstableApi::class)
internal class ReplayGainAudioProcessor : BaseAudioProcessor() {
    // Volatile so the audio thread sees writes made on other threads; 1.0 passes the audio through
    // without change.
    @Volatile
    var gain: Float = 1f

    @Throws(AudioProcessor.UnhandledAudioFormatException::class)
    override fun onConfigure(inputAudioFormat: AudioFormat): AudioFormat {
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT) {
            throw AudioProcessor.UnhandledAudioFormatException(inputAudioFormat)
        }
        return inputAudioFormat
    }

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return
        val output = replaceOutputBuffer(inputBuffer.remaining())
        // Read once so a whole buffer uses one gain even if it changes partway through.
        val currentGain = gain
        if (currentGain == 1f) {
            output.put(inputBuffer)
        } else {
            while (inputBuffer.remaining() >= 2) {
                output.putShort(scalePcm16(inputBuffer.short, currentGain))
            }
        }
        (output as Buffer).flip()
    }
}
