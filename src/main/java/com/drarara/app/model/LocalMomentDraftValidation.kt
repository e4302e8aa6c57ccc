/*
 * Groups a publish flag with optional text and media error messages, both null unless set.
 */
package com.drarara.app.model

data class LocalMomentDraftValidation(
    val canPublish: Boolean,
    val textError: String? = null,
    val mediaError: String? = null
)
