/*
 * Records an identifier's normalized value together with how and when it was verified.
 */
package com.drarara.app.model

data class VerifiedIdentifier(
    val method: VerificationMethod,
    val normalizedValue: String,
    val verifiedAt: Long,
)
