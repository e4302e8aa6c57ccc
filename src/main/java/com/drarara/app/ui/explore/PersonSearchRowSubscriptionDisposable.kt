package com.drarara.app.ui.explore

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

/** Removes a listener registered in the same [androidx.compose.runtime.DisposableEffect]. */
internal class PersonSearchRowSubscriptionDisposable(
    private val subscription: FriendSubscription,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change, so the listener
     * stops.
     */
    override fun dispose() {
        subscription.remove()
    }
}
