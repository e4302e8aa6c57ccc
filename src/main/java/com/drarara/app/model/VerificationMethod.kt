/*
 * Lists the ways an identifier can be verified, each carrying a human-readable label.
 */
package com.drarara.app.model

enum class VerificationMethod(
    val label: String,
) {
    Sms("Mobile number"),
    Email("Email"),
}
