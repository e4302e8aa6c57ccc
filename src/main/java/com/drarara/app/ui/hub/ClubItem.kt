/*
 * Renders the club at a given index of a lazy list as a ClubMessageRow. It pairs the Club with the
 * first DirectConversation whose clubId matches. Where that conversation exists, its data supplies
 * the preview, time and unread count; the open handler is remembered per club and receives
 * openedClubId.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drarara.app.model.Club
import com.drarara.app.model.DirectConversation
import com.drarara.app.model.FriendRepository

class ClubItem(
    private val items: List<*>,
    private val friendRepository: FriendRepository?,
    private val openedClubId: MutableState<String?>,
    private val clubConversations: MutableState<List<DirectConversation>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    public override fun invoke(scope: LazyItemScope, index: Int) {
                        // The cast throws ClassCastException if the item at this index is not a
                        // Club.
                        val club = items[index] as Club
                        // Reads clubConversations.value during composition, so this row recomposes
                        // when the conversation list is replaced.
                        val conversation = clubConversations.value
                            .firstOrNull { it.clubId == club.id }
                        // With a conversation, a non-blank lastMessage is shown, otherwise
                        // club.lastMessage is shown even if it is blank. Only with no conversation
                        // does a blank club message fall back to the fixed prompt. Without a
                        // conversation the time label gets 0L and unreads is 0; otherwise unreads
                        // is read under the current user's uid.
                        ClubMessageRow(
                            club = club,
                            lastMessage = conversation?.lastMessage?.ifBlank { club.lastMessage }
                                ?: club.lastMessage.ifBlank { "Open club group chat" },
                            time = chatTimeLabel(conversation?.lastMessageAt ?: 0L),
                            unreads = conversation?.unreadCounts?.get(friendRepository?.currentUserUid().orEmpty()) ?: 0L,
                            onOpen = remember(openedClubId, club) {
                                OpenClubClick(club, openedClubId)
                            },
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                        )
                    }
}
