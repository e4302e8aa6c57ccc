/*
 * Renders the RealFriendChatRow at a given index of a lazy list as a MessageChatRow, passing its
 * name, username, avatar, preview and unread count through unchanged. Only lastMessageAt is
 * converted, through chatTimeLabel. Six MutableState holders describing the opened conversation
 * are handed, together with the row, to OpenDirectConversationAction. A profile callback goes with
 * the row to OpenFriendProfileAction. Both handlers are built inside remember, so each is reused
 * across recompositions until one of its keys changes.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.RealFriendChatRow

class FriendRowItem(
    private val items: List<*>,
    private val openedConversationId: MutableState<String>,
    private val openedConversationTitle: MutableState<String>,
    private val openedConversationSubtitle: MutableState<String>,
    private val openedConversationAvatar: MutableState<String>,
    private val openedConversationPeerUid: MutableState<String>,
    private val openedConversationTypeName: MutableState<String>,
    private val onOpenUserProfile: (FriendPublicProfile) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    public override fun invoke(scope: LazyItemScope, index: Int) {
                        // The cast throws ClassCastException if the item is not a
                        // RealFriendChatRow, so every index this is invoked for must hold one.
                        val row = items[index] as RealFriendChatRow
                        MessageChatRow(
                            name = row.displayName,
                            username = row.username,
                            avatar = row.avatar,
                            lastMessage = row.lastMessage,
                            time = chatTimeLabel(row.lastMessageAt),
                            unreads = row.unreadCount,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp),
                            onOpen = remember(
                                openedConversationId,
                                row,
                                openedConversationTitle,
                                openedConversationSubtitle,
                                openedConversationAvatar,
                                openedConversationPeerUid,
                                openedConversationTypeName
                            ) {
                                // The remember keys list every argument passed here. A new action
                                // is therefore built whenever the row or any of the six state
                                // holders is replaced, instead of one that still refers to the old
                                // values being kept.
                                OpenDirectConversationAction(
                                    row,
                                    openedConversationId,
                                    openedConversationTitle,
                                    openedConversationSubtitle,
                                    openedConversationAvatar,
                                    openedConversationPeerUid,
                                    openedConversationTypeName
                                )
                            },
                            onOpenProfile = remember(onOpenUserProfile, row) {
                                // Keyed on both the callback and the row, so replacing either
                                // yields a fresh action rather than one bound to the previous
                                // profile or callback.
                                OpenFriendProfileAction(onOpenUserProfile, row)
                            }
                        )
                    }
}
