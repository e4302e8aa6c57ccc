/*
 * Issues and checks six-digit one-time codes held in memory, keyed by challenge id. sendOtp builds
 * a challenge with expiry and resend times and stores it with its code. verifyOtp looks that entry
 * up, checks time and attempt limits, then records a failed attempt or marks it verified.
 * resendOtp checks the cooldown and then calls sendOtp, which creates a fresh challenge under a
 * new id.
 */
package com.drarara.app.model

import java.security.SecureRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

class LocalOtpProvider(
    private val method: VerificationMethod,
    private val controlledOtp: String? = null,
    private val otpTtlMillis: Long = 2 * 60 * 1000L,
    private val resendCooldownMillis: Long = 30 * 1000L,
    private val maxAttempts: Int = 5,
    private val random: Random = SecureRandom().asKotlinRandom()
) : OtpProvider {
    /**
     * Shared state for all three methods; each entry pairs the challenge with its expected code.
     */
    private val challenges = linkedMapOf<String, StoredChallenge>()

    override fun sendOtp(normalizedIdentifier: String, now: Long): OtpSendResult {
        // When controlledOtp is set it is the code for every challenge. Otherwise nextInt's upper
        // bound is exclusive, giving 0..999999, and padding fixes the width: 4217 becomes
        // "004217".
        val code = controlledOtp ?: random.nextInt(0, 1_000_000).toString().padStart(6, '0')
        // The id joins the lowercased method name, the send time and a random number from 1000 to
        // 9998. With the defaults and now = 0, expiresAt is 120000 and resendAvailableAt is 30000.
        val challenge = OtpChallenge(
            challengeId = "${method.name.lowercase()}-$now-${random.nextInt(1000, 9999)}",
            method = method,
            normalizedIdentifier = normalizedIdentifier,
            expiresAt = now + otpTtlMillis,
            resendAvailableAt = now + resendCooldownMillis,
            maxAttempts = maxAttempts
        )
        challenges[challenge.challengeId] = StoredChallenge(challenge, code)
        return OtpSendResult(challenge = challenge, result = AuthResult.Success())
    }

    override fun verifyOtp(challengeId: String, code: String, now: Long): AuthResult {
        // An unknown id is reported the same way as a timed-out one.
        val stored = challenges[challengeId] ?: return AuthResult.ExpiredOtp
        val challenge = stored.challenge
        // The test is strict, so a code entered exactly at expiresAt is still accepted.
        if (now > challenge.expiresAt) return AuthResult.ExpiredOtp
        // Checked before the code is read, so a locked challenge rejects even the right code.
        if (challenge.attemptCount >= challenge.maxAttempts) {
            return AuthResult.InvalidInput("Too many attempts. Try again later.")
        }

        // Non-digits are stripped, so "123 456" or "123-456" is accepted; a wrong length returns
        // without using up an attempt.
        val normalizedCode = code.filter { it.isDigit() }
        if (normalizedCode.length != 6) {
            return AuthResult.InvalidInput("Enter the complete verification code.")
        }

        // A wrong code stores a copy with the count raised. With maxAttempts 5, the fifth wrong
        // code returns the too-many message instead of InvalidOtp.
        if (normalizedCode != stored.code) {
            val nextAttemptCount = challenge.attemptCount + 1
            val updated = challenge.copy(attemptCount = nextAttemptCount)
            challenges[challengeId] = stored.copy(challenge = updated)
            return if (nextAttemptCount >= updated.maxAttempts) {
                AuthResult.InvalidInput("Too many attempts. Try again later.")
            } else {
                AuthResult.InvalidOtp
            }
        }

        // Success stores verified = true and leaves the attempt count as it was.
        challenges[challengeId] = stored.copy(
            challenge = challenge.copy(verified = true)
        )
        return AuthResult.Success()
    }

    override fun resendOtp(challengeId: String, now: Long): OtpSendResult {
        val challenge = challenges[challengeId]?.challenge
            ?: return OtpSendResult(null, AuthResult.ExpiredOtp)
        // During the cooldown the current challenge comes back with ResendLimited.
        if (now < challenge.resendAvailableAt) {
            return OtpSendResult(challenge, AuthResult.ResendLimited)
        }
        // The new challenge gets a new id and code; the old entry stays in the map until its own
        // expiry.
        return sendOtp(challenge.normalizedIdentifier, now)
    }

    private data class StoredChallenge(
        val challenge: OtpChallenge,
        val code: String
    )
}
