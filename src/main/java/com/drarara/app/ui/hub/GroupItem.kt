package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.drarara.app.model.LocalGroup

private class GroupItem(
    private val items: List<LocalGroup>,
    private val openedGroupId: MutableState<*>,
    private val openedGroupTitle: MutableState<*>,
    private val openedGroupSubtitle: MutableState<*>,
    private val openedGroupAvatar: MutableState<*>,
    private val activeUid: String,
    private val inviteGroupId: MutableState<*>,
) : (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        val onOpen = remember(
            openedGroupId,
            group,
            openedGroupTitle,
            openedGroupSubtitle,
            openedGroupAvatar,
        ) {
            OpenGroupAction(
                group,
                openedGroupId,
                openedGroupTitle,
                openedGroupSubtitle,
                openedGroupAvatar,
            )
        }
        val canInvite = canInvite(group, activeUid)
        val onInvite = remember(inviteGroupId, group) { InviteGroupAction(group, inviteGroupId) }
        // The invite action is always wired; only its label depends on the permission check
        GroupMessageRow(
            group = group,
            openLabel = "Open Chat",
            onOpenChat = onOpen,
            inviteLabel = if (canInvite) "Invite" else null,
            onInviteMembers = onInvite,
        )
    }
}
