/*
 * Function object with no arguments that asks the view model to resume playback.
 */
package ru.brareren.muzloprovod.ui

internal class ResumePlayback(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.resumePlayback()
}
