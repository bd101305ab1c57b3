package ru.brareren.muzloprovod.ui

/** Route submit to the ratings controller. */
internal class SaveMetaConnectionAction(private val controller: MetaRatingsController) : (String, String, () -> Unit) -> Unit {
    /**
     * Arguments are forwarded in the same order; the controller decides when onDone runs.
     */
    override fun invoke(url: String, token: String, onDone: () -> Unit) {
        // Nothing is checked here; url and token reach save untrimmed.
        controller.save(url, token, onDone)
    }
}
