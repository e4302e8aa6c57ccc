/*
 * When invoked, builds the sender's public profile from the friend request and passes it to
 * onOpenUserProfile.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRequest

internal class OpenSenderProfileAction(
    private val onOpenUserProfile: (FriendPublicProfile) -> Unit,
    private val request: FriendRequest,
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(request.toSenderProfile())
    }
}
