/*
 * Renders one group row by index for a chat hub lazy list. Its action is labelled "Invite only"
 * for private groups and "Join" for all others. With either label, the action is a remembered
 * PublicGroupJoinAction that receives the group, the message callback, the repository and the four
 * opened-group state holders.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup

/** Lazy list item in the chat hub showing a group row; private groups are labelled "Invite only". */
internal class ChatHubGroupItem(
    private val items: List<LocalGroup>,
    private val onMessage: (String) -> Unit,
    private val groupRepository: GroupRepository,
    private val openedGroupIdState: MutableState<String>,
    private val openedGroupTitleState: MutableState<String>,
    private val openedGroupSubtitleState: MutableState<String>,
    private val openedGroupAvatarState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        GroupMessageRow(
            group = item,
            actionLabel = if (item.isPrivate) "Invite only" else "Join",
            onAction = remember(
                item, onMessage, groupRepository, openedGroupIdState, openedGroupTitleState, openedGroupSubtitleState, openedGroupAvatarState
            ) {
                // This is rebuilt only when one of the remember keys changes, so the row keeps a
                // stable callback. The label choice above does not change which action is created.
                PublicGroupJoinAction(item, onMessage, groupRepository, openedGroupIdState, openedGroupTitleState, openedGroupSubtitleState, openedGroupAvatarState)
            }
        )
    }
}
