/*
 * Ends a lifecycle observer's registration when a Compose disposable effect leaves the
 * composition, and also turns off the view model's meta ratings so they stay off once this effect
 * is gone.
 */
package ru.brareren.muzloprovod.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val viewModel: AppViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        viewModel.metaRatings.setActive(false)
    }
}
