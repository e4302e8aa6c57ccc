/*
 * Carries one username check's result: normalized and display forms, a validity flag, and optional
 * error text.
 */
package com.drarara.app.model

data class UsernameValidationResult(
    val normalized: String,
    val display: String,
    val isValid: Boolean,
    val error: String? = null,
)
