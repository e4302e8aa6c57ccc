/*
 * Carries a normalized number, a validity flag and an optional error message.
 */
package com.drarara.app.model

data class PhoneValidationResult(
    val normalized: String,
    val isValid: Boolean,
    val error: String? = null
)
