/*
 * Reports a club write as success or as an error carrying display text.
 */
package com.drarara.app.model

sealed class ClubActionResult {
    object Success : ClubActionResult()
    data class Error(val message: String) : ClubActionResult()
}
