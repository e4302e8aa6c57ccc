/*
 * Returned from a DisposableEffect, it detaches the observer from the owner's lifecycle when the
 * effect is disposed or restarted.
 */
package com.drarara.app.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner?,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // A null owner makes this a no-op.
        lifecycleOwner?.lifecycle?.removeObserver(observer)
    }
}
