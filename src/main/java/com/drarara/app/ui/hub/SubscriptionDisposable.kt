/*
 * As a DisposableEffectResult, it calls remove on every held friend subscription, in list order,
 * when disposed.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

class SubscriptionDisposable(private val subscriptions: List<FriendSubscription>) : DisposableEffectResult {
    override fun dispose() {
        subscriptions.forEach { subscription -> subscription.remove() }
    }
}
