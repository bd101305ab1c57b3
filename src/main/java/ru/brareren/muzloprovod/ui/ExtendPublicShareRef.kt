/*
 * Adapts extendPublicShare into a function of a share and a lifetime, which forwards both in that
 * order to the view model captured at construction.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.PublicShare
import ru.brareren.muzloprovod.data.ShareLifetime

internal class ExtendPublicShareRef(viewModel: AppViewModel) :
    BoundMemberReference(2, viewModel, AppViewModel::class.java, "extendPublicShare", "extendPublicShare(Lru/brareren/muzloprovod/data/PublicShare;Lru/brareren/muzloprovod/data/ShareLifetime;)V", 0),
    (PublicShare, ShareLifetime) -> Unit {
    /**
     * The receiver is cast back to AppViewModel, the same type given to the superclass
     * constructor.
     */
    override fun invoke(share: PublicShare, lifetime: ShareLifetime) {
        (receiver as AppViewModel).extendPublicShare(share, lifetime)
    }
}
