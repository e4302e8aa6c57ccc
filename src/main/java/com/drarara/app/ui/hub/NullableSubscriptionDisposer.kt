/*
 * DisposableEffect result that removes the subscription on dispose and does nothing when it is
 * null.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

internal class NullableSubscriptionDisposer(private val subscription: FriendSubscription?) :
    DisposableEffectResult {
    override fun dispose() {
        subscription?.remove()
    }
}
