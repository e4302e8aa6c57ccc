package com.drarara.app.model

data class NeedCardValidation(
    val titleError: Boolean,
    val descriptionError: Boolean,
    val categoryError: Boolean,
    val cityError: Boolean,
    val neighborhoodError: Boolean,
    val targetCityError: Boolean = false
) {
    /**
     * This is true only when no field is flagged. targetCityError defaults to false.
     */
    val isValid: Boolean
        get() = !titleError && !descriptionError && !categoryError && !cityError && !neighborhoodError && !targetCityError
}
