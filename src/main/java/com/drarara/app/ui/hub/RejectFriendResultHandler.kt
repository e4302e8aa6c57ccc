/*
 * Reports a reject result through reportFriendRequestResult and onMessage, passing the text
 * "Friend request declined." for this action.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendActionResult

internal class RejectFriendResultHandler(
    private val onMessage: (String) -> Unit,
) : (FriendActionResult) -> Unit {
    override fun invoke(result: FriendActionResult) {
        reportFriendRequestResult(onMessage, result, "Friend request declined.")
    }
}
