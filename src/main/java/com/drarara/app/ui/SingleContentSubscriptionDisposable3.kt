package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.ContentSubscription

internal class SingleContentSubscriptionDisposable3(
    private val subscription: ContentSubscription?
) : DisposableEffectResult {
    /**
     * Null means no subscription was made, so nothing is removed.
     */
    override fun dispose() {
        subscription?.remove()
    }
}
