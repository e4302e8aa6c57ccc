/*
 * Renders one group row by index for a chat hub lazy list, always labelled "Join" whether or not
 * the group is private. The action is a remembered GroupJoinAction that receives the repository,
 * the group, the message callback and the four opened-group state holders.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup

/** Lazy list item in the chat hub showing a group row with a "Join" action. */
internal class ChatHubGroupJoinItem(
    private val items: List<LocalGroup>,
    private val groupRepository: GroupRepository,
    private val onMessage: (String) -> Unit,
    private val openedGroupIdState: MutableState<String>,
    private val openedGroupTitleState: MutableState<String>,
    private val openedGroupSubtitleState: MutableState<String>,
    private val openedGroupAvatarState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws here.
        val item = items[index]
        GroupMessageRow(
            group = item,
            actionLabel = "Join",
            onAction = remember(
                groupRepository, item, onMessage, openedGroupIdState, openedGroupTitleState, openedGroupSubtitleState, openedGroupAvatarState
            ) {
                // All seven arguments are remember keys, so a new GroupJoinAction is created only
                // when one of them changes. Otherwise the row gets the same callback across
                // recompositions.
                GroupJoinAction(groupRepository, item, onMessage, openedGroupIdState, openedGroupTitleState, openedGroupSubtitleState, openedGroupAvatarState)
            }
        )
    }
}
