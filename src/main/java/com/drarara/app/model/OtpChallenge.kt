/*
 * Holds one code challenge's expiry and resend times, plus attempts against a default cap of five.
 */
package com.drarara.app.model

data class OtpChallenge(
    val challengeId: String,
    val method: VerificationMethod,
    val normalizedIdentifier: String,
    val expiresAt: Long,
    val resendAvailableAt: Long,
    val attemptCount: Int = 0,
    val maxAttempts: Int = 5,
    val verified: Boolean = false
)
