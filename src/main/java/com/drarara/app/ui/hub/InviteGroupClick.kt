/*
 * Click handler that stores this group's id in inviteGroupId, replacing any group id chosen
 * earlier.
 */
package com.drarara.app.ui.hub

import androidx.compose.runtime.MutableState
import com.drarara.app.model.LocalGroup

internal class InviteGroupClick(
    private val group: LocalGroup,
    private val inviteGroupId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        inviteGroupId.value = group.groupId
    }
}
