/*
 * Handles a join tap on a listed group. A private group is refused with a message before the
 * repository is contacted. Otherwise the join runs with a PublicGroupJoinResultHandler that
 * applies the result to the opened-group state.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.GroupRepository
import com.drarara.app.model.LocalGroup

internal class PublicGroupJoinAction(
    private val group: LocalGroup,
    private val onMessage: (String) -> Unit,
    private val groupRepository: GroupRepository?,
    private val openedGroupId: MutableState<String>,
    private val openedGroupTitle: MutableState<String>,
    private val openedGroupSubtitle: MutableState<String>,
    private val openedGroupAvatar: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The privacy check runs first, so a private group never reaches joinPublicGroup. A null
        // repository makes the else branch do nothing, with no message.
        if (group.isPrivate) {
            onMessage("Private groups are invite only.")
        } else {
            groupRepository?.joinPublicGroup(
                group = group,
                onResult = PublicGroupJoinResultHandler(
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
}
