/*
 * Binds one profile to the add-friend callback, producing a no-argument click handler for it.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.UserProfile

internal class AddFriendAction(
    private val onAddFriend: (UserProfile) -> Unit,
    private val person: UserProfile
) : () -> Unit {
    override operator fun invoke() {
        this.onAddFriend.invoke(this.person)
    }
}
