/*
 * Applies a group join result. Success reports the join and fills the opened-group state so that
 * group becomes the open one, while an error only forwards its message.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.GroupActionResult
import com.drarara.app.model.LocalGroup

internal class GroupJoinResultHandler(
    private val onMessage: (String) -> Unit,
    private val group: LocalGroup,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>
) : (GroupActionResult) -> Unit {
    override fun invoke(result: GroupActionResult) {
        when (result) {
            GroupActionResult.Success -> {
                onMessage("Joined ${group.name}.")
                // These writes happen only on Success, after the message. On Error the group that
                // was already open stays in place.
                openedGroupId.value = group.groupId
                openedGroupTitle.value = group.name
                openedGroupSubtitle.value = group.groupSubtitle()
                openedGroupAvatar.value = group.avatar
            }
            is GroupActionResult.Error -> onMessage(result.message)
        }
    }
}
