/*
 * Runs sign-up, login and profile setup against a SessionStore, with OTP sending and checking
 * handed to one of two OtpProviders. An unfinished flow lives in the store as a PendingAuthState:
 * account-type or login choice, then method, then a validated identifier, and verifyOtp consumes
 * it. A successful verification either reopens the stored account for that identifier or creates a
 * new AuthSession, writes it as both the active session and a session record, and clears the
 * pending state. Setup, gallery and step methods then read and rewrite the active session. Any
 * change to a session is saved to both the active slot and the record, so the two stay in step.
 */
package com.drarara.app.model

import java.io.IOException
import kotlin.math.absoluteValue
import kotlin.ranges.coerceAtLeast

/**
 * Every time value comes from the injected clock, so tests can pin timestamps. The mode and the
 * two local-verification flags together decide whether SMS goes through a provider, signs in
 * directly, or is refused.
 */
class LocalAuthRepository(
    private val store: SessionStore,
    private val smsProvider: OtpProvider = LocalOtpProvider(VerificationMethod.Sms),
    private val emailProvider: OtpProvider = LocalOtpProvider(VerificationMethod.Email),
    private val authenticationMode: AuthenticationMode = AuthenticationMode.LocalDevelopment,
    private val debugLocalVerificationEnabled: Boolean = true,
    private val autoVerifyLocalDevelopment: Boolean = false,
    private val clock: () -> Long = System::currentTimeMillis,
) : AuthRepository {
    override fun selectAccountType(accountType: AccountType) {
        // Replaces any earlier pending state completely, so a method or identifier chosen before
        // is dropped.
        store.savePendingAuth(
            PendingAuthState(
                accountType = accountType,
            ),
        )
    }

    override fun beginLogin() {
        // The account type here is only a placeholder; an existing account found in verifyOtp
        // keeps its own stored type.
        store.savePendingAuth(
            PendingAuthState(
                accountType = AccountType.LocalUser,
                isLogin = true,
            ),
        )
    }

    override fun chooseVerificationMethod(method: VerificationMethod) {
        // With no pending state yet, it falls back to a LocalUser sign-up so that choosing a
        // method first still works.
        val pending = store.loadPendingAuth() ?: PendingAuthState(
            accountType = AccountType.LocalUser,
        )
        store.savePendingAuth(pending.copy(verificationMethod = method))
    }

    @Throws(IOException::class)
    override fun startSmsVerification(countryCode: String, mobileNumber: String): OtpSendResult {
        val phone = AuthValidators.validatePhone(countryCode, mobileNumber)
        if (!phone.isValid) return OtpSendResult(null, AuthResult.InvalidInput(phone.error.orEmpty()))
        val pending = store.loadPendingAuth() ?: PendingAuthState(
            accountType = AccountType.LocalUser,
        )
        // The identifier is saved before any mode check, so it stays pending even when the call
        // below returns an error.
        store.savePendingAuth(
            pending.copy(
                verificationMethod = VerificationMethod.Sms,
                normalizedIdentifier = phone.normalized,
            ),
        )
        // Local development can skip the OTP step and sign in with the number directly.
        if (authenticationMode == AuthenticationMode.LocalDevelopment && autoVerifyLocalDevelopment) {
            // Auto-verify also needs the debug flag; without it the call fails as a configuration
            // error instead of sending an OTP.
            if (!debugLocalVerificationEnabled) {
                return OtpSendResult(null, AuthResult.ConfigurationError)
            }
            return OtpSendResult(null, verifyLocalDevelopmentPhone(phone.normalized, pending))
        }
        // In ProductionOtp mode the SMS provider is never called from here.
        if (authenticationMode == AuthenticationMode.ProductionOtp) {
            return OtpSendResult(null, AuthResult.ConfigurationError)
        }
        return smsProvider.sendOtp(phone.normalized, clock())
    }

    override fun startEmailVerification(email: String): OtpSendResult {
        val validEmail = AuthValidators.validateEmail(email)
        if (!validEmail.isValid) return OtpSendResult(null, AuthResult.InvalidInput(validEmail.error.orEmpty()))
        val pending = store.loadPendingAuth() ?: PendingAuthState(
            accountType = AccountType.LocalUser,
        )
        store.savePendingAuth(
            pending.copy(
                verificationMethod = VerificationMethod.Email,
                normalizedIdentifier = validEmail.normalized,
            ),
        )
        // Email is refused in ProductionOtp mode with a user-facing message rather than
        // ConfigurationError.
        if (authenticationMode == AuthenticationMode.ProductionOtp) {
            return OtpSendResult(null, AuthResult.InvalidInput("Email verification is temporarily unavailable."))
        }
        return emailProvider.sendOtp(validEmail.normalized, clock())
    }

    override fun resendOtp(challengeId: String, method: VerificationMethod): OtpSendResult {
        // The challenge id is passed on as it is; this class does not check it against the pending
        // state.
        return providerFor(method).resendOtp(challengeId = challengeId, now = clock())
    }

    @Throws(IOException::class)
    override fun verifyOtp(challengeId: String, method: VerificationMethod, code: String): AuthResult {
        val pending = store.loadPendingAuth()
            ?: return AuthResult.InvalidInput("Choose an account type first.")
        // Any non-success result from the provider is returned unchanged and the pending state
        // stays, so the user can try another code.
        when (val otpResult = providerFor(method).verifyOtp(challengeId, code, clock())) {
            is AuthResult.Success -> Unit
            else -> return otpResult
        }

        // The lookup uses the identifier saved in the pending state, not anything carried by the
        // challenge.
        val existingAccount = store.findSessionByIdentifier(method, pending.normalizedIdentifier)
        if (existingAccount != null) {
            val signedInSession = existingAccount.copy(
                signedIn = true,
            )
            store.saveActiveSession(signedInSession)
            store.saveSessionRecord(signedInSession)
            store.clearPendingAuth()
            return AuthResult.Success(signedInSession)
        }

        // In a login flow no account is ever created, and the pending state is kept.
        if (pending.isLogin) {
            return AuthResult.InvalidInput("No local account was found for this verified identifier.")
        }

        // For example, type LocalUser, a clock of 1000 and an identifier hash of -42 give
        // "localuser-1000-42". The clock is read separately for the id, verifiedAt and createdAt.
        val session = AuthSession(
            accountId = "${pending.accountType.name.lowercase()}-${clock()}-${pending.normalizedIdentifier.hashCode().absoluteValue}",
            accountType = pending.accountType,
            verifiedIdentifier = VerifiedIdentifier(
                method = method,
                normalizedValue = pending.normalizedIdentifier,
                verifiedAt = clock(),
            ),
            signedIn = true,
            setupCompleted = false,
            createdAt = clock(),
        )
        store.saveActiveSession(session)
        store.saveSessionRecord(session)
        store.clearPendingAuth()
        return AuthResult.Success(session)
    }

    override fun completeLocalUserSetup(profile: UserProfile): AuthResult {
        val session = store.loadActiveSession()
            ?: return AuthResult.InvalidInput("Verify your identity before creating a profile.")
        if (session.accountType != AccountType.LocalUser) {
            return AuthResult.InvalidInput("This setup is for Local accounts.")
        }

        // The user's own profile is left out of the existing names, so running setup again does
        // not clash with the username it already holds.
        val usernameValidation = AuthValidators.validateUsername(
            input = profile.username,
            existingUsernames = store.loadAllLocalUserProfiles()
                .filter { it.userId != session.accountId }
                .map { it.username },
        )
        // Every validation failure, whatever its cause, is reported as UsernameAlreadyUsed.
        if (!usernameValidation.isValid) {
            return AuthResult.UsernameAlreadyUsed
        }

        // The stored profile always takes the session's account id and the validator's display
        // form of the name, whatever the caller sent.
        val normalizedProfile = profile.copy(
            userId = session.accountId,
            username = usernameValidation.display,
        )
        // setupStep is set to the fixed value 4 here and to 5 in business setup.
        val updatedSession = session.copy(
            setupCompleted = true,
            signedIn = true,
            setupStep = 4,
        )
        store.saveLocalUserProfile(normalizedProfile)
        store.saveActiveSession(updatedSession)
        store.saveSessionRecord(updatedSession)
        return AuthResult.Success(updatedSession)
    }

    override fun completeBusinessSetup(profile: BusinessProfile): AuthResult {
        val session = store.loadActiveSession()
            ?: return AuthResult.InvalidInput("Verify your identity before creating a business profile.")
        if (session.accountType != AccountType.Business) {
            return AuthResult.InvalidInput("This setup is for Business accounts.")
        }

        // As in local setup, the owner's own handle is excluded, and any failure maps to
        // BusinessHandleAlreadyUsed.
        val handleValidation = AuthValidators.validateBusinessHandle(
            input = profile.businessHandle,
            existingHandles = store.loadAllBusinessProfiles()
                .filter { it.ownerAccountId != session.accountId }
                .map { it.businessHandle },
        )
        if (!handleValidation.isValid) {
            return AuthResult.BusinessHandleAlreadyUsed
        }

        // A blank businessId becomes "business-" plus the account id. Only one of verifiedPhone
        // and verifiedEmail is filled, chosen by the session's verified method; the other is an
        // empty string.
        val normalizedProfile = profile.copy(
            businessId = profile.businessId.ifBlank { "business-${session.accountId}" },
            ownerAccountId = session.accountId,
            businessHandle = handleValidation.normalized,
            accountVerificationStatus = "Verified",
            verifiedPhone = session.verifiedIdentifier?.takeIf { it.method == VerificationMethod.Sms }?.normalizedValue.orEmpty(),
            verifiedEmail = session.verifiedIdentifier?.takeIf { it.method == VerificationMethod.Email }?.normalizedValue.orEmpty(),
        )
        val updatedSession = session.copy(
            setupCompleted = true,
            signedIn = true,
            setupStep = 5,
        )
        store.saveBusinessProfile(normalizedProfile)
        store.saveActiveSession(updatedSession)
        store.saveSessionRecord(updatedSession)
        return AuthResult.Success(updatedSession)
    }

    /**
     * onResult is called exactly once, on the calling thread, before this method returns.
     */
    override fun appendBusinessGalleryUrls(
        downloadUrls: List<String>,
        onResult: (BusinessGalleryUpdateResult) -> Unit,
    ) {
        val session = store.loadActiveSession()
        val profile = session
            ?.takeIf { it.accountType == AccountType.Business }
            ?.let { store.loadBusinessProfile(it.accountId) }
        // The profile must be a Business one loaded for the active account and owned by that same
        // account; otherwise nothing is saved.
        if (session == null || profile == null || profile.ownerAccountId != session.accountId) {
            onResult(BusinessGalleryUpdateResult.Error("Sign in to update business photos."))
            return
        }
        // The merged list from mergeBusinessGalleryUrls is both stored and passed back, so the
        // caller sees what was saved.
        val mergedGallery = mergeBusinessGalleryUrls(profile.galleryUrls, downloadUrls)
        store.saveBusinessProfile(profile.copy(galleryUrls = mergedGallery))
        onResult(BusinessGalleryUpdateResult.Success(mergedGallery))
    }

    override fun updateSetupStep(step: Int) {
        val session = store.loadActiveSession() ?: return
        // Negative steps are clamped, so -3 is stored as 0. With no active session the call does
        // nothing.
        val updated = session.copy(setupStep = step.coerceAtLeast(0))
        store.saveActiveSession(updated)
        store.saveSessionRecord(updated)
    }

    override fun logout() {
        // The record is kept with signedIn = false before the active slot is cleared, so the
        // account can still be found and reopened later.
        store.loadActiveSession()?.let { active ->
            store.saveSessionRecord(active.copy(signedIn = false))
        }
        store.clearActiveSession()
        store.clearPendingAuth()
    }

    override fun deleteActiveAccount(onDeleted: () -> Unit) {
        // onDeleted runs even when there is no active session, so callers can rely on it to
        // continue.
        val session = store.loadActiveSession() ?: return onDeleted()
        store.deleteAccount(session.accountId)
        store.clearPendingAuth()
        onDeleted()
    }

    override fun activeSession(): AuthSession? = store.loadActiveSession()

    /**
     * A stored active session that is not signed in counts as unauthenticated.
     */
    override fun hasAuthenticatedUser(): Boolean = store.loadActiveSession()?.signedIn == true

    override fun prepareSignedOutStartup() {
        val activeSession = store.loadActiveSession()
        // A signed-in session is kept across restarts; any other leftover active or pending state
        // is cleared.
        if (activeSession?.signedIn == true) return

        store.clearActiveSession()
        store.clearPendingAuth()
    }

    override fun pendingAuth(): PendingAuthState? = store.loadPendingAuth()

    /**
     * Returns null both when no one is active and when the active account has no local profile.
     */
    override fun loadActiveLocalProfile(): UserProfile? {
        val session = store.loadActiveSession() ?: return null
        return store.loadLocalUserProfile(session.accountId)
    }

    override fun loadActiveBusinessProfile(): BusinessProfile? {
        val session = store.loadActiveSession() ?: return null
        return store.loadBusinessProfile(session.accountId)
    }

    override fun allLocalUserProfiles(): List<UserProfile> = store.loadAllLocalUserProfiles()

    override fun allBusinessProfiles(): List<BusinessProfile> = store.loadAllBusinessProfiles()

    override fun findSessionByIdentifier(method: VerificationMethod, normalizedIdentifier: String): AuthSession? {
        return store.findSessionByIdentifier(method, normalizedIdentifier)
    }

    /**
     * The when is exhaustive, so a new VerificationMethod value will not compile until it is given
     * a provider here.
     */
    private fun providerFor(method: VerificationMethod): OtpProvider {
        return when (method) {
            VerificationMethod.Sms -> smsProvider
            VerificationMethod.Email -> emailProvider
        }
    }

    /**
     * Takes the same steps as the part of verifyOtp after the OTP check, but always with the Sms
     * method and without any provider. pending is the state read before the identifier was saved;
     * only its isLogin flag and account type are used, and the identifier comes from the argument.
     */
    private fun verifyLocalDevelopmentPhone(
        normalizedIdentifier: String,
        pending: PendingAuthState,
    ): AuthResult {
        val existingAccount = store.findSessionByIdentifier(VerificationMethod.Sms, normalizedIdentifier)
        if (existingAccount != null) {
            val openedSession = existingAccount.copy(
                signedIn = true,
            )
            store.saveActiveSession(openedSession)
            store.saveSessionRecord(openedSession)
            store.clearPendingAuth()
            return AuthResult.Success(openedSession)
        }

        if (pending.isLogin) {
            return AuthResult.InvalidInput("No saved JustLocalz account was found for this mobile number.")
        }

        val session = AuthSession(
            accountId = "${pending.accountType.name.lowercase()}-${clock()}-${normalizedIdentifier.hashCode().absoluteValue}",
            accountType = pending.accountType,
            verifiedIdentifier = VerifiedIdentifier(
                method = VerificationMethod.Sms,
                normalizedValue = normalizedIdentifier,
                verifiedAt = clock(),
            ),
            signedIn = true,
            setupCompleted = false,
            createdAt = clock(),
        )
        store.saveActiveSession(session)
        store.saveSessionRecord(session)
        store.clearPendingAuth()
        return AuthResult.Success(session)
    }

}
