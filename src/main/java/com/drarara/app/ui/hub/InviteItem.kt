/*
 * Renders one pending invite row by index. Its accept and decline handlers are both built from the
 * repository, the invite and the message callback.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.drarara.app.model.GroupInvite
import com.drarara.app.model.GroupRepository

internal class InviteItem(
    private val items: List<GroupInvite>,
    private val groupRepository: GroupRepository,
    private val onMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val invite = items[index]
        // Both handlers share the same three keys, so they are rebuilt together whenever the
        // repository, the invite or the callback changes.
        val onAccept = remember(groupRepository, invite, onMessage) {
            AcceptInviteClick(groupRepository, invite, onMessage)
        }
        val onDecline = remember(groupRepository, invite, onMessage) {
            DeclineInviteClick(groupRepository, invite, onMessage)
        }
        GroupInviteRow(invite, onAccept, onDecline)
    }
}
