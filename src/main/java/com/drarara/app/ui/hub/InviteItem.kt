package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.GroupInvite
import com.drarara.app.model.GroupRepository

private class InviteItem(
    private val items: List<GroupInvite>,
    private val groupRepository: GroupRepository,
    private val onMessage: (Any?) -> Any?,
) : (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val invite = items[index]
        val onAccept = remember(groupRepository, invite, onMessage) {
            AcceptInviteAction(groupRepository, invite, onMessage)
        }
        val onDecline = remember(groupRepository, invite, onMessage) {
            DeclineInviteAction(groupRepository, invite, onMessage)
        }
        GroupInviteRow(invite, onAccept, onDecline)
    }
}
