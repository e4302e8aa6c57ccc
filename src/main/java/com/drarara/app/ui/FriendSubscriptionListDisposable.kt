/*
 * Removes every held friend subscription when a Compose DisposableEffect is disposed.
 */
package com.drarara.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

internal class FriendSubscriptionListDisposable(
    private val subscriptions: List<FriendSubscription>
) : DisposableEffectResult {
    override fun dispose() {
        // Removal follows list order; an empty list removes nothing.
        subscriptions.forEach(FriendSubscription::remove)
    }
}
