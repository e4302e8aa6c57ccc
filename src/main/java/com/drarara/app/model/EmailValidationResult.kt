/*
 * Carries the normalized email string, whether it is valid, and an optional error message.
 */
package com.drarara.app.model

data class EmailValidationResult(
    val normalized: String,
    val isValid: Boolean,
    val error: String? = null,
)
