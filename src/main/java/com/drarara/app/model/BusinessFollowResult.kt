/*
 * Outcome of a follow or unfollow call: Success, or Error with a message.
 */
package com.drarara.app.model

sealed class BusinessFollowResult {
    object Success : BusinessFollowResult()
    data class Error(val message: String) : BusinessFollowResult()
}
