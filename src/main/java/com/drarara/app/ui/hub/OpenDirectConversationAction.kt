/*
 * Opens a direct chat with one friend by copying that row's conversation id, display name,
 * username, avatar and uid into the shared opened-conversation states.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.RealFriendChatRow

internal class OpenDirectConversationAction(
    private val friendRow: RealFriendChatRow,
    private val openedConversationId: MutableState<String>,
    private val openedConversationTitle: MutableState<String>,
    private val openedConversationSubtitle: MutableState<String>,
    private val openedConversationAvatar: MutableState<String>,
    private val openedConversationPeerUid: MutableState<String>,
    private val openedConversationTypeName: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        openedConversationId.value = friendRow.conversationId
        openedConversationTitle.value = friendRow.displayName
        // The subtitle is set to the friend's username.
        openedConversationSubtitle.value = friendRow.username
        openedConversationAvatar.value = friendRow.avatar
        openedConversationPeerUid.value = friendRow.uid
        // The type is always the literal "Direct", unlike the other five states, which are taken
        // from the row.
        openedConversationTypeName.value = "Direct"
    }
}
