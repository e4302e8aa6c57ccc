/*
 * Turns the result of declining a group invite into one message passed to onMessage.
 */
package com.drarara.app.ui.hub

import com.drarara.app.model.GroupActionResult

internal class DeclineInviteResultHandler(
    private val onMessage: (String) -> Unit
) : (GroupActionResult) -> Unit {
    override fun invoke(result: GroupActionResult) {
        if (result == GroupActionResult.Success) {
            onMessage("Group invite declined.")
            return
        }
        // A result that is neither Success nor an Error throws NoWhenBranchMatchedException
        // instead of producing a message.
        if (result !is GroupActionResult.Error) {
            throw NoWhenBranchMatchedException()
        }
        onMessage(result.message)
    }
}
