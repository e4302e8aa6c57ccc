/*
 * Applies a public-group join result. Success announces the join and writes the group's id, name,
 * computed subtitle and avatar into the opened-group state, while an Error only forwards its
 * message.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.GroupActionResult
import com.drarara.app.model.LocalGroup

internal class PublicGroupJoinResultHandler(
    private val onMessage: (String) -> Unit,
    private val group: LocalGroup,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>
) : (GroupActionResult) -> Unit {
    override fun invoke(result: GroupActionResult) {
        // On Error no state holder is written, so any group that was already open stays open.
        when (result) {
            GroupActionResult.Success -> {
                onMessage("Joined ${group.name}.")
                openedGroupId.value = group.groupId
                openedGroupTitle.value = group.name
                openedGroupSubtitle.value = group.groupSubtitle()
                openedGroupAvatar.value = group.avatar
            }
            is GroupActionResult.Error -> onMessage(result.message)
        }
    }
}
