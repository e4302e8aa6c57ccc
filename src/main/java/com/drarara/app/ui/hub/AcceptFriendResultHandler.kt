/*
 * Reports an accept result through reportFriendRequestResult and onMessage, passing the text
 * "Friend request accepted." for this action.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.FriendActionResult

internal class AcceptFriendResultHandler(
    private val onMessage: (String) -> Unit,
) : (FriendActionResult) -> Unit {
    override fun invoke(result: FriendActionResult) {
        reportFriendRequestResult(onMessage, result, "Friend request accepted.")
    }
}
