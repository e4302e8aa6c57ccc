/*
 * Holds one error flag per profile field; isValid is true only when none of the five flags is set.
 */
package com.drarara.app.model

data class UserProfileValidation(
    val fullNameError: Boolean,
    val usernameError: Boolean,
    val currentCityError: Boolean,
    val neighborhoodError: Boolean,
    val bioTooLongError: Boolean,
) {
    val isValid: Boolean
        get() = !fullNameError && !usernameError && !currentCityError && !neighborhoodError && !bioTooLongError
}
