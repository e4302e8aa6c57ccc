package com.drarara.app.ui.hub

import androidx.compose.runtime.DisposableEffectResult
import com.drarara.app.model.FriendSubscription

class `ChatHubScreenKt$ChatHubScreen$lambda$164$lambda$163$$inlined$onDispose$1`(private val subscriptions:  List<FriendSubscription>) :
    DisposableEffectResult {
    override fun dispose() {
        // Calls remove on every subscription when the effect is disposed; an empty list does
        // nothing.
        subscriptions.forEach(FriendSubscription::remove)
    }
}
