/*
 * Renders one direct-conversation row by index for a chat hub lazy list, turning the conversation
 * at that position into a MessageChatRow. The active user id and the business-account flag decide
 * the row's title, subtitle and avatar. The six opened-conversation MutableState holders are only
 * passed through to BusinessCustomerRowOpenAction, which the row runs as its open action.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.DirectConversation

/** Lazy list item in the chat hub showing a direct conversation row. */
internal class ChatHubConversationItem(
    private val items: List<DirectConversation>,
    private val activeUid: String?,
    private val isBusinessAccount: Boolean,
    private val openedConversationIdState: MutableState<String>,
    private val openedConversationTitleState: MutableState<String>,
    private val openedConversationSubtitleState: MutableState<String>,
    private val openedConversationAvatarState: MutableState<String>,
    private val openedConversationPeerUidState: MutableState<String>,
    private val openedConversationTypeNameState: MutableState<String>
) {
    /**
     * Everything shown comes from items[index] plus the constructor values, so the same inputs
     * always give the same row.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws here, before anything is composed.
        val item = items[index]
        // The unread badge is looked up under the active user's id, and a missing entry falls back
        // to 0L. For example, a map that holds a count only for the peer shows 0.
        MessageChatRow(
            name = item.businessCustomerRowTitle(activeUid, isBusinessAccount),
            username = item.businessCustomerRowSubtitle(activeUid, isBusinessAccount),
            avatar = item.businessCustomerRowAvatar(activeUid, isBusinessAccount),
            lastMessage = item.lastMessage,
            time = chatTimeLabel(item.lastMessageAt),
            unreads = item.unreadCounts[activeUid] ?: 0L,
            onOpen = remember(
                item,
                activeUid,
                isBusinessAccount,
                openedConversationIdState,
                openedConversationTitleState,
                openedConversationSubtitleState,
                openedConversationAvatarState,
                openedConversationPeerUidState,
                openedConversationTypeNameState
            ) {
                // Every input is a remember key, so the same open action is reused across
                // recompositions. A new one is built only when the conversation, the user id, the
                // flag or one of the state holders changes.
                BusinessCustomerRowOpenAction(
                    item,
                    activeUid,
                    isBusinessAccount,
                    openedConversationIdState,
                    openedConversationTitleState,
                    openedConversationSubtitleState,
                    openedConversationAvatarState,
                    openedConversationPeerUidState,
                    openedConversationTypeNameState
                )
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp)
        )
    }
}
