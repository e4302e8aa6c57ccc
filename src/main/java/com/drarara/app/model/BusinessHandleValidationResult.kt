package com.drarara.app.model

/**
 * Result of validating a business handle.
 */
data class BusinessHandleValidationResult(
    val normalized: String,
    val isValid: Boolean,
    val error: String? = null
)
