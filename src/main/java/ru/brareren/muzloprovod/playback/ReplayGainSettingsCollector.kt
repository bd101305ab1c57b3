package ru.brareren.muzloprovod.playback

import kotlinx.coroutines.flow.FlowCollector
import ru.brareren.muzloprovod.data.ReplayGainSettings

private class ReplayGainSettingsCollector(
    private val controller: PlaybackController,
) : FlowCollector<ReplayGainSettings> {
    /**
     * The state is updated before applying gain, so applyReplayGain reads the new settings.
     */
    override suspend fun emit(value: ReplayGainSettings) {
        controller._state.value = controller._state.value.copy(replayGainSettings = value)
        controller.applyReplayGain()
    }
}
