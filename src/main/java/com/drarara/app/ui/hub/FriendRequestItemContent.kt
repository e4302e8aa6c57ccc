/*
 * Builds one row of the incoming friend-request list from the request at the given index. It wires
 * accept, decline and open-profile handlers to that request, and accept and decline share the
 * repository and the message callback. The row shows the sender's display name, username and
 * avatar with fixed labels.
 */
package com.drarara.app.ui.hub

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendRequest

/**
 * Item body for the incoming friend requests list: renders the request at [index]
 * of [items] as a connection row with accept, decline and open-profile actions.
 */
internal class FriendRequestItemContent(
    private val items: List<FriendRequest>,
    private val friendRepository: FriendRepository,
    private val onMessage: (String) -> Unit,
    private val onOpenUserProfile: (FriendPublicProfile) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items; an out-of-range index throws here.
        val request = items[index]
        // 16dp of horizontal and 6dp of vertical padding separate the rows.
        Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp), contentAlignment = Alignment.TopStart) {
            // Each action is remembered against its request and collaborators, so the handlers are
            // recreated only when the row's request or callbacks change.
            val accept =
                remember(friendRepository, request, onMessage) { AcceptFriendRequestAction(friendRepository, request, onMessage) }
            val decline =
                remember(friendRepository, request, onMessage) { RejectFriendRequestAction(friendRepository, request, onMessage) }
            val openProfile =
                remember(onOpenUserProfile, request) { OpenSenderProfileAction(onOpenUserProfile, request) }
            FriendConnectionRow(
                request.fromDisplayName,
                request.fromUsername,
                request.fromAvatar,
                "Wants to connect",
                "Accept",
                accept,
                secondary = "Decline",
                onSecondary = decline,
                onOpenProfile = openProfile,
            )
        }
    }
}
