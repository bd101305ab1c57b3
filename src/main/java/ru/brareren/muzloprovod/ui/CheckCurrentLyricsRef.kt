/*
 * Exposes checkCurrentLyrics of the given view model as a no-argument function, and each call runs
 * it on that same model.
 */
package ru.brareren.muzloprovod.ui


internal class CheckCurrentLyricsRef(viewModel: AppViewModel) :
    BoundMemberReference(0, viewModel, AppViewModel::class.java, "checkCurrentLyrics", "checkCurrentLyrics()V", 0),
    () -> Unit {
    override fun invoke() {
        (receiver as AppViewModel).checkCurrentLyrics()
    }
}
