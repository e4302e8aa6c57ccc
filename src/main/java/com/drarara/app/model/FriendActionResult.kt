/*
 * Result of a friend action: success, or an error carrying a message.
 */
package com.drarara.app.model

sealed class FriendActionResult {
    data class Error(val message: String) : FriendActionResult()
    object Success : FriendActionResult()
}
