/*
 * When invoked, converts the friend row to a public profile with toPublicProfile and hands it to
 * onOpenUserProfile.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.RealFriendChatRow

internal class OpenFriendProfileAction(
    private val onOpenUserProfile: (FriendPublicProfile) -> Unit,
    private val friendRow: RealFriendChatRow,
) : () -> Unit {
    override fun invoke() {
        onOpenUserProfile(friendRow.toPublicProfile())
    }
}
