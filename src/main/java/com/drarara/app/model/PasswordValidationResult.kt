/*
 * Carries a validity flag, a strength label and an optional error message.
 */
package com.drarara.app.model

data class PasswordValidationResult(
    val isValid: Boolean,
    val strengthLabel: String,
    val error: String? = null
)
