/*
 * Forwards a ReplayGainSettings value to setReplayGain on the captured view model, so the setter
 * can be passed wherever a one-argument function is expected.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.ReplayGainSettings

internal class SetReplayGainRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "setReplayGain", "setReplayGain(Lru/brareren/muzloprovod/data/ReplayGainSettings;)V", 0),
    (ReplayGainSettings) -> Unit {
    override fun invoke(settings: ReplayGainSettings) {
        (receiver as AppViewModel).setReplayGain(settings)
    }
}
