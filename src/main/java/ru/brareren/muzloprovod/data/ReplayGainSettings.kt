/*
 * User ReplayGain settings, where sanitized() clamps the preamp to -12..12 dB and maps non-finite
 * values to 0.
 */
package ru.brareren.muzloprovod.data

data class ReplayGainSettings(
  val mode: ReplayGainMode = ReplayGainMode.Off,
  val preampDb: Float = 0f,
  val preventClipping: Boolean = true,
) {
  fun sanitized() = copy(preampDb = if (preampDb.isFinite()) preampDb.coerceIn(-12f, 12f) else 0f)
}
