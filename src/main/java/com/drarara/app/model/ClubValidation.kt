/*
 * Holds one error flag per club form field; isValid is true only when every flag is false.
 */
package com.drarara.app.model

data class ClubValidation(
    val nameError: Boolean,
    val descriptionError: Boolean,
    val categoryError: Boolean,
    val cityError: Boolean,
    val neighborhoodError: Boolean,
) { val isValid: Boolean get() = !nameError && !descriptionError && !categoryError && !cityError && !neighborhoodError }
