/*
 * Snapshot of a signed-in or guest account: its type, verified identifier, setup progress and
 * creation time.
 */
package com.drarara.app.model

data class AuthSession(
    val accountId: String,
    val accountType: AccountType,
    val verifiedIdentifier: VerifiedIdentifier,
    val setupCompleted: Boolean,
    val isGuest: Boolean = false,
    val signedIn: Boolean,
    val createdAt: Long,
    val setupStep: Int = 0
)
