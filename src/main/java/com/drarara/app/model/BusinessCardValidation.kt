/*
 * Carries one error flag per business card field, true when that field failed.
 */
package com.drarara.app.model

data class BusinessCardValidation(
    val businessNameError: Boolean,
    val categoryError: Boolean,
    val titleError: Boolean,
    val descriptionError: Boolean,
    val cityError: Boolean,
    val neighborhoodError: Boolean
) {
    /**
     * True only when all six flags are false.
     */
    val isValid: Boolean
        get() = !businessNameError &&
            !categoryError &&
            !titleError &&
            !descriptionError &&
            !cityError &&
            !neighborhoodError
}
