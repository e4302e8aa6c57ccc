/*
 * Renders one group row of a lazy list by its index. The open handler is built from the group and
 * the four shared opened-group states, and the invite handler from the group and the invite state.
 * A check on the group against activeUid decides which labels the row gets.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.drarara.app.model.LocalGroup

internal class GroupItem(
    private val items: List<LocalGroup>,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>,
    private val activeUid: String,
    private val inviteGroupId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        // Keyed on the group and every state holder it captures, so the same handler is reused
        // across recompositions until one of them changes.
        val onOpen = remember(
            openedGroupId,
            group,
            openedGroupTitle,
            openedGroupSubtitle,
            openedGroupAvatar,
        ) {
            OpenGroupClick(
                group,
                openedGroupId,
                openedGroupTitle,
                openedGroupSubtitle,
                openedGroupAvatar,
            )
        }
        // Recomputed on every recomposition, since it is not remembered.
        val canInvite = canInvite(group, activeUid)
        val onInvite = remember(inviteGroupId, group) { InviteGroupClick(group, inviteGroupId) }
        // The invite action is always wired; only its label depends on the permission check
        GroupMessageRow(
            group = group,
            actionLabel = "Open Chat",
            onAction = onOpen,
            inviteLabel = if (canInvite) "Invite" else null,
            onInviteMembers = onInvite,
        )
    }
}
