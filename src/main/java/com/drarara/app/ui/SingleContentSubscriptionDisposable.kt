/*
 * Removes a single, possibly absent, content subscription when a Compose DisposableEffect is
 * disposed.
 */
package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.ContentSubscription

internal class SingleContentSubscriptionDisposable(
    private val subscription: ContentSubscription?
) : DisposableEffectResult {
    override fun dispose() {
        // A null subscription makes disposal a no-op.
        subscription?.remove()
    }
}
