/*
 * Removes up to six separately held friend subscriptions, one per category slot, when a Compose
 * DisposableEffect is disposed.
 */
package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

internal class FriendSubscriptionsDisposable(
    private val incomingSubscription: FriendSubscription?,
    private val friendsSubscription: FriendSubscription?,
    private val outgoingSubscription: FriendSubscription?,
    private val directSubscription: FriendSubscription?,
    private val businessSubscription: FriendSubscription?,
    private val clubSubscription: FriendSubscription?
) : DisposableEffectResult {
    override fun dispose() {
        // Each slot may be null and is then skipped; removal runs in constructor order, incoming
        // first and club last.
        incomingSubscription?.remove()
        friendsSubscription?.remove()
        outgoingSubscription?.remove()
        directSubscription?.remove()
        businessSubscription?.remove()
        clubSubscription?.remove()
    }
}
