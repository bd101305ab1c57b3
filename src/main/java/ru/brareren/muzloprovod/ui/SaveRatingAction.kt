package ru.brareren.muzloprovod.ui

/** Route submit to the ratings controller. */
internal class SaveRatingAction(private val controller: MetaRatingsController) : (String, String, () -> Unit) -> Unit {
    /**
     * Arguments are forwarded in the same order; the controller decides when onDone runs.
     */
    override fun invoke(fp: String, blobRkey: String, onDone: () -> Unit) {
        controller.save(fp, blobRkey, onDone)
    }
}
