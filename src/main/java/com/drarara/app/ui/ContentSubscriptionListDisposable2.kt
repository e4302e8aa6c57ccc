package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.ContentSubscription

/**
 * Owns every subscription in the list and releases them together.
 */
internal class ContentSubscriptionListDisposable2(
    private val subscriptions: List<ContentSubscription>
) : DisposableEffectResult {
    override fun dispose() {
        // Removes in list order; an empty list removes nothing.
        subscriptions.forEach(ContentSubscription::remove)
    }
}
