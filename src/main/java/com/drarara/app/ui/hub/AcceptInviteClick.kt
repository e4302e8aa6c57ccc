/*
 * Click handler that asks the group repository to accept one invite and hands the outcome to an
 * AcceptInviteResultHandler built around onMessage.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.GroupInvite
import com.drarara.app.model.GroupRepository

internal class AcceptInviteClick(
    private val groupRepository: GroupRepository?,
    private val invite: GroupInvite,
    private val onMessage: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        val repository: GroupRepository? = groupRepository
        // With no repository, the click does nothing and shows no message.
        if (repository != null) {
            repository.acceptInvite(invite, AcceptInviteResultHandler(onMessage))
        }
    }
}
