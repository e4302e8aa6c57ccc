/*
 * Outcome of a call action: the updated call or an error message.
 */
package com.drarara.app.model

sealed class CallActionResult {
    data class Success(val call: CallRequest) : CallActionResult()
    data class Error(val message: String) : CallActionResult()
}
