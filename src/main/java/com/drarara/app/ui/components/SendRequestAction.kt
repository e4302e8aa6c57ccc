/*
 * Wraps the five values sendRequest needs into an object that can be called as a no-argument
 * function, so a later call runs sendRequest with the state captured at construction.
 */
package com.drarara.app.ui.components

import androidx.compose.runtime.MutableState
import com.drarara.app.model.FriendPublicProfile
import com.drarara.app.model.FriendRepository
import com.drarara.app.model.FriendshipStatus

private class SendRequestAction(
    val repository: FriendRepository,
    val profile: FriendPublicProfile,
    val actionBusy: MutableState<Boolean>,
    val onMessage: (String) -> Unit,
    val status: MutableState<FriendshipStatus>
) : () -> Unit {
    override operator fun invoke() {
        // Arguments go through in constructor order, and each invocation repeats the call.
        sendRequest(this.repository, this.profile, this.actionBusy, this.onMessage, this.status)
    }
}
