/*
 * Reports a group action's outcome: a singleton success, or an error with a message.
 */
package com.drarara.app.model

sealed class GroupActionResult {
    object Success : GroupActionResult()
    data class Error(val message: String) : GroupActionResult()
}
