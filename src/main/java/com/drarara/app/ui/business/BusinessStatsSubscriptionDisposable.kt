/*
 * Removes the held content subscription when its DisposableEffect is disposed; a null subscription
 * makes disposal do nothing.
 */
package com.drarara.app.ui.business

import androidx.compose.runtime.DisposableEffectResult

import com.drarara.app.model.ContentSubscription

class BusinessStatsSubscriptionDisposable(
    private val subscription: ContentSubscription?,
) : DisposableEffectResult {
    override fun dispose() {
        subscription?.remove()
    }
}
