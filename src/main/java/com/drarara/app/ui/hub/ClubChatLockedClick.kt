/*
 * Click handler that writes a fixed locked-chat notice into the shared clubChatsError state,
 * replacing any earlier text.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState

internal class ClubChatLockedClick(
    private val clubChatsError: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        clubChatsError.value = "Club chat is locked until you join this club."
    }
}
