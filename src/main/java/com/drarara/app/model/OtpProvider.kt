/*
 * Declares how codes are sent, resent and checked; each call takes a clock time that defaults to
 * now.
 */
package com.drarara.app.model

import java.io.IOException

/**
 * App-owned OTP delivery contract.
 */
interface OtpProvider {
    fun sendOtp(normalizedIdentifier: String, now: Long = System.currentTimeMillis()): OtpSendResult
    /**
     * Only verification may throw IOException.
     */
    @Throws(IOException::class)
    fun verifyOtp(challengeId: String, code: String, now: Long = System.currentTimeMillis()): AuthResult
    fun resendOtp(challengeId: String, now: Long = System.currentTimeMillis()): OtpSendResult
}
