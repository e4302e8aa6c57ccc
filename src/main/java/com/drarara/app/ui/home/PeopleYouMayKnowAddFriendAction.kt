/*
 * Callable action that passes the suggestion's matched user to onAddFriend, and does nothing when
 * no user matched.
 */
package com.drarara.app.ui.home

import com.drarara.app.model.UserProfile
import com.drarara.app.platform.ContactDiscoveryResult

internal class PeopleYouMayKnowAddFriendAction(
    private val suggestion: ContactDiscoveryResult,
    private val onAddFriend: (UserProfile) -> Unit
) : () -> Unit {
    override fun invoke() {
        suggestion.matchedUser?.let(onAddFriend)
    }
}
