/*
 * Turns a track's ReplayGain tags into a linear volume multiplier: it picks album or track gain by
 * mode, adds the sanitized preamp, converts dB to amplitude and optionally caps it by the peak,
 * and missing or unusable data yields 1.
 */
package ru.brareren.muzloprovod.data

import kotlin.math.min
import kotlin.math.pow
import kotlinx.serialization.Serializable

/** ReplayGain values of a track, in dB and linear peaks; every field may be absent. */
@Serializable
data class ReplayGain(
  val trackGain: Double? = null,
  val albumGain: Double? = null,
  val trackPeak: Double? = null,
  val albumPeak: Double? = null,
  val fallbackGain: Double? = null,
)

fun ReplayGain?.amplitude(settings: ReplayGainSettings): Float {
  if (this == null || settings.mode == ReplayGainMode.Off) return 1f

  val trackGain = trackGain?.takeIf { it.isFinite() }
  val albumGain = albumGain?.takeIf { it.isFinite() }
  val useAlbum = settings.mode == ReplayGainMode.Album && albumGain != null
  /**
   * Album mode without an album gain falls back like Track mode, to track gain and then
   * fallbackGain.
   */
  val selectedGain = if (useAlbum) albumGain else trackGain ?: fallbackGain?.takeIf { it.isFinite() }
  if (selectedGain == null) return 1f

  val gainDb = selectedGain + settings.sanitized().preampDb
  /**
   * For example, -6 dB gain with a 0 dB preamp gives 10^(-0.3), about 0.50.
   */
  val baseAmplitude = 10.0.pow(gainDb / 20.0)
  if (!baseAmplitude.isFinite() || baseAmplitude <= 0.0 || baseAmplitude > Float.MAX_VALUE) return 1f

  val finalAmplitude = if (settings.preventClipping) {
    val peak = if (useAlbum) albumPeak else trackPeak
    // A peak of 0.8 caps amplitude at 1.25, so peak times amplitude stays at most 1.
    val safePeakLimit = peak?.takeIf { it.isFinite() && it > 0.0 }?.let { 1.0 / it } ?: 1.0
    min(baseAmplitude, safePeakLimit)
  } else {
    baseAmplitude
  }
  return finalAmplitude.toFloat()
}
