/*
 * Declares the authentication contract: sessions, email or SMS OTP challenges, account-type
 * choice, profile setup, logout, deletion and profile lookups. The abstract members return results
 * synchronously. The callback overloads that have bodies either forward to those synchronous
 * members, or report AuthResult.ConfigurationError until an implementation overrides them. That
 * second group covers email, Google, Firebase-user and directory steps. Callbacks in these
 * defaults run at once on the calling thread.
 */
package com.drarara.app.model

import android.app.Activity
import android.content.Context
import java.io.IOException

interface AuthRepository {
    fun activeSession(): AuthSession?
    fun pendingAuth(): PendingAuthState?
    fun beginLogin()
    fun findSessionByIdentifier(
        method: VerificationMethod,
        normalizedIdentifier: String,
    ): AuthSession?
    fun startEmailVerification(email: String): OtpSendResult
    @Throws(IOException::class)
    fun startSmsVerification(countryCode: String, mobileNumber: String): OtpSendResult
    fun chooseVerificationMethod(method: VerificationMethod)
    fun resendOtp(challengeId: String, method: VerificationMethod): OtpSendResult
    @Throws(IOException::class)
    fun verifyOtp(
        challengeId: String,
        method: VerificationMethod,
        code: String,
    ): AuthResult
    fun selectAccountType(accountType: AccountType)
    fun completeLocalUserSetup(profile: UserProfile): AuthResult
    fun completeBusinessSetup(profile: BusinessProfile): AuthResult
    fun updateSetupStep(step: Int)
    fun logout()
    fun deleteActiveAccount(onDeleted: () -> Unit)
    fun allLocalUserProfiles(): List<UserProfile>
    fun allBusinessProfiles(): List<BusinessProfile>
    fun loadActiveLocalProfile(): UserProfile?
    fun loadActiveBusinessProfile(): BusinessProfile?

    fun signInWithEmail(
        email: String,
        password: String,
        onResult: (AuthResult) -> Unit,
    ) {
        // The default lacks email/password support, so onResult fires immediately with
        // ConfigurationError.
        onResult(AuthResult.ConfigurationError)
    }

    fun sendPasswordResetEmail(
        email: String,
        onResult: (AuthResult) -> Unit,
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    fun createAccountWithEmail(
        email: String,
        password: String,
        onResult: (AuthResult) -> Unit,
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    fun sendVerificationEmail(onResult: (AuthResult) -> Unit) {
        onResult(AuthResult.ConfigurationError)
    }

    fun continueAfterEmailVerified(onResult: (AuthResult) -> Unit) {
        onResult(AuthResult.ConfigurationError)
    }

    /**
     * The default answers straight from activeSession(), so callers can use one callback path
     * whatever the implementation.
     */
    fun resolveCurrentSession(onResult: (AuthSession?) -> Unit) {
        onResult(activeSession())
    }

    fun requiresEmailVerification(): Boolean = false

    fun hasGoogleWebClientId(context: Context): Boolean = false

    fun signInWithGoogle(
        context: Context,
        preferredAccountType: AccountType?,
        onResult: (AuthResult) -> Unit,
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    fun currentAuthEmail(): String? = null

    /**
     * The default clears nothing and just calls onComplete, so callers chained on completion still
     * continue.
     */
    fun clearCredentialState(context: Context, onComplete: () -> Unit = {}) {
        onComplete()
    }

    @Throws(IOException::class)
    fun startSmsVerification(
        activity: Activity,
        countryCode: String,
        mobileNumber: String,
        onResult: (OtpSendResult) -> Unit,
    ) {
        // activity is ignored here. The call blocks on the synchronous overload, and an
        // IOException from it propagates to the caller instead of reaching onResult.
        onResult(startSmsVerification(countryCode, mobileNumber))
    }

    fun resendOtp(
        activity: Activity,
        challengeId: String,
        method: VerificationMethod,
        onResult: (OtpSendResult) -> Unit,
    ) {
        onResult(resendOtp(challengeId, method))
    }

    @Throws(IOException::class)
    fun verifyOtp(
        challengeId: String,
        method: VerificationMethod,
        code: String,
        onResult: (AuthResult) -> Unit,
    ) {
        // An IOException from the synchronous verify escapes before onResult runs, so the callback
        // is skipped on failure.
        onResult(verifyOtp(challengeId, method, code))
    }

    fun reloadCurrentUser(onResult: (AuthResult) -> Unit) {
        onResult(AuthResult.ConfigurationError)
    }

    fun createAccountForCurrentFirebaseUser(
        accountType: AccountType,
        onResult: (AuthResult) -> Unit,
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    /**
     * This is true only when a session exists and its signedIn is true; a null session counts as
     * signed out.
     */
    fun hasAuthenticatedUser(): Boolean = activeSession()?.signedIn == true

    /**
     * onResult defaults to a no-op so callers may omit it, yet the body still reports
     * ConfigurationError to whatever is passed.
     */
    fun ensurePublicDirectoryForCurrentUser(
        onResult: (AuthResult) -> Unit = {},
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    fun ensureSearchIndexForCurrentUser(
        onResult: (AuthResult) -> Unit = {},
    ) {
        onResult(AuthResult.ConfigurationError)
    }

    fun completeBusinessSetup(
        profile: BusinessProfile,
        onResult: (AuthResult) -> Unit,
    ) {
        // This bridges the callback API to the synchronous completeBusinessSetup, so
        // implementations only need the synchronous version.
        onResult(completeBusinessSetup(profile))
    }

    fun appendBusinessGalleryUrls(
        downloadUrls: List<String>,
        onResult: (BusinessGalleryUpdateResult) -> Unit,
    ) {
        // Unlike its neighbours, this default reports an Error result carrying a fixed message
        // rather than ConfigurationError.
        onResult(BusinessGalleryUpdateResult.Error("Business gallery updates are unavailable."))
    }

    /**
     * It has no default body, so every implementation must define it.
     */
    fun prepareSignedOutStartup()

    fun completeLocalUserSetup(
        profile: UserProfile,
        onResult: (AuthResult) -> Unit,
    ) {
        // The same synchronous bridge, here for local user profiles.
        onResult(completeLocalUserSetup(profile))
    }
}
