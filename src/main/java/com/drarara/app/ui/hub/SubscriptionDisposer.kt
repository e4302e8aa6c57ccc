/*
 * Serves as a DisposableEffect result that calls remove on each held friend subscription, in list
 * order, when disposed.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult

import com.drarara.app.model.FriendSubscription

class SubscriptionDisposer(private val subscriptions: List<FriendSubscription>) : DisposableEffectResult {
    constructor(subscription: FriendSubscription) : this(listOf(subscription))

    override fun dispose() {
        subscriptions.forEach { it.remove() }
    }
}
