/*
 * Tracks pending authentication: only the account type is required, and the other fields have
 * defaults.
 */
package com.drarara.app.model

data class PendingAuthState(
    val accountType: AccountType,
    val verificationMethod: VerificationMethod? = null,
    val normalizedIdentifier: String = "",
    val isLogin: Boolean = false
)
