/*
 * Starts a group join when used as a click callback. It passes the repository a
 * GroupJoinResultHandler that carries the message sink and the four opened-group state holders, so
 * the result can be applied when it arrives.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup

internal class GroupJoinAction(
    private val groupRepository: GroupRepository?,
    private val group: LocalGroup,
    private val onMessage: (String) -> Unit,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // If the repository is null, the safe call skips the join, so no message appears and no
        // state changes.
        groupRepository?.joinPublicGroup(
            group = group,
            onResult = GroupJoinResultHandler(
                onMessage = onMessage,
                group = group,
                openedGroupId = openedGroupId,
                openedGroupTitle = openedGroupTitle,
                openedGroupSubtitle = openedGroupSubtitle,
                openedGroupAvatar = openedGroupAvatar
            )
        )
    }
}
