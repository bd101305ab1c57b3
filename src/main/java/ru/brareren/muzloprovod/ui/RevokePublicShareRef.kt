/*
 * Adapts revokePublicShare into a function of one PublicShare that passes the share straight to
 * the view model given to the constructor and returns nothing.
 */
package ru.brareren.muzloprovod.ui

import ru.brareren.muzloprovod.data.PublicShare

internal class RevokePublicShareRef(viewModel: AppViewModel) :
    BoundMemberReference(1, viewModel, AppViewModel::class.java, "revokePublicShare", "revokePublicShare(Lru/brareren/muzloprovod/data/PublicShare;)V", 0),
    (PublicShare) -> Unit {
    override fun invoke(share: PublicShare) {
        (receiver as AppViewModel).revokePublicShare(share)
    }
}
