/*
 * Ends a disposable effect by removing both content subscriptions, skipping either that is null,
 * once the effect leaves composition.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.ContentSubscription

internal class SubscriptionDisposable(
    private val campaignSubscription: ContentSubscription?,
    private val postSubscription: ContentSubscription?
) : DisposableEffectResult {
    override fun dispose() {
        campaignSubscription?.remove()
        postSubscription?.remove()
    }
}
