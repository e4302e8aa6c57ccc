package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

private class SubscriptionDisposer(private val subscription: FriendSubscription) : DisposableEffectResult {
    /**
     * Removes the subscription when the effect is disposed, so its callbacks stop.
     */
    override fun dispose() {
        subscription.remove()
    }
}
