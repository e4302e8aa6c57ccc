/*
 * Ends a tab's DisposableEffect by setting the shared active flag to false and then removing the
 * subscription; a null subscription only clears the flag.
 */
package com.drarara.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription
import kotlin.jvm.internal.Ref

internal class TabSubscriptionDisposer(
    val active: Ref.BooleanRef,
    val subscription: FriendSubscription?
) : DisposableEffectResult {
    override fun dispose() {
        this.active.element = false
        this.subscription?.remove()
    }
}
