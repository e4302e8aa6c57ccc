/*
 * Captures a friend's public profile; invoking it passes that profile to the person-click
 * callback.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.FriendPublicProfile

internal class PersonClickAction(
    private val onPersonClick: (FriendPublicProfile) -> Unit,
    private val profile: FriendPublicProfile
) : () -> Unit {
    override fun invoke() {
        onPersonClick(profile)
    }
}
