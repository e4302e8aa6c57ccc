/*
 * Outcome of a date check; invalid results carry a message.
 */
package com.drarara.app.model

data class DateRangeValidation(
    val isValid: Boolean,
    val message: String? = null,
)
