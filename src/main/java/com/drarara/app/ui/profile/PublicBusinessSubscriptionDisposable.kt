/*
 * Removes the wrapped subscription, if there is one, when the Compose effect that returned this
 * result is disposed.
 */
package com.drarara.app.ui.profile

import androidx.compose.runtime.DisposableEffectResult

import com.drarara.app.model.FriendSubscription

class PublicBusinessSubscriptionDisposable(
    private val subscription: FriendSubscription?,
) : DisposableEffectResult {
    override fun dispose() {
        subscription?.remove()
    }
}
