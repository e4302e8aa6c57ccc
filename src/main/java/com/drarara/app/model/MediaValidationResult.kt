/*
 * Holds a pass/fail flag with an optional message; Valid passes with no message.
 */
package com.drarara.app.model

data class MediaValidationResult(
    val isValid: Boolean,
    val message: String? = null,
) {
    companion object {
        val Valid = MediaValidationResult(isValid = true)
    }
}
