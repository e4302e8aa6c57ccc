/*
 * Dispose result that removes every held FriendSubscription when Compose disposes the effect,
 * which happens when it leaves composition or its keys change.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

class ChatHubSubscriptionsDisposer(private val subscriptions:  List<FriendSubscription>) :
    DisposableEffectResult {
    override fun dispose() {
        subscriptions.forEach(FriendSubscription::remove)
    }
}
