/*
 * Bundles one error flag per event field; true marks that field as failing its check.
 */
package com.drarara.app.model

data class EventNeedValidation(
    val titleError: Boolean,
    val descriptionError: Boolean,
    val categoryError: Boolean,
    val cityError: Boolean,
    val neighborhoodError: Boolean,
    val startError: Boolean,
    val endError: Boolean,
    val participantLimitError: Boolean,
    val tagsError: Boolean,
) {
    /**
     * True only when all nine flags are false; any one flagged field makes the whole form invalid.
     */
    val isValid: Boolean
        get() = !titleError &&
            !descriptionError &&
            !categoryError &&
            !cityError &&
            !neighborhoodError &&
            !startError &&
            !endError &&
            !participantLimitError &&
            !tagsError
}
