/*
 * Pairs a send outcome with a challenge that may be null.
 */
package com.drarara.app.model

data class OtpSendResult(
    val challenge: OtpChallenge?,
    val result: AuthResult
)
