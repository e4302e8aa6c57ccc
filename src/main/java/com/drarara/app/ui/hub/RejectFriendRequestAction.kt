/*
 * Sends the reject call for one request's id to the repository, which reports the outcome through
 * a RejectFriendResultHandler.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendRequest

internal class RejectFriendRequestAction(
    private val friendRepository: FriendRepository?,
    private val request: FriendRequest,
    private val onMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // If the repository is null, nothing happens and onMessage is never called.
        friendRepository?.rejectFriendRequest(request.requestId, RejectFriendResultHandler(onMessage))
    }
}
