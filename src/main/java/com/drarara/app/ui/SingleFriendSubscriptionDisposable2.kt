package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

internal class SingleFriendSubscriptionDisposable2(
    private val subscription: FriendSubscription?
) : DisposableEffectResult {
    /**
     * A null subscription is skipped, so dispose does nothing.
     */
    override fun dispose() {
        subscription?.remove()
    }
}
