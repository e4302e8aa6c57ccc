/*
 * Wraps a friend profile and its click callback as a no-argument handler that forwards that
 * profile.
 */
package com.drarara.app.ui.explore

import com.drarara.app.model.FriendPublicProfile

internal class EditorialPersonClickAction(
    private val onPersonClick: (FriendPublicProfile) -> Unit,
    private val profile: FriendPublicProfile
) : () -> Unit {
    override fun invoke() {
        onPersonClick(profile)
    }
}
