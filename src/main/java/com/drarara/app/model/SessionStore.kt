/*
 * Declares persistence for the active auth session, pending auth state, stored session records,
 * and local user and business profiles keyed by account id, plus account deletion.
 */
package com.drarara.app.model

interface SessionStore {
    fun loadActiveSession(): AuthSession?
    fun loadPendingAuth(): PendingAuthState?
    fun saveActiveSession(session: AuthSession)
    fun saveSessionRecord(session: AuthSession)
    fun clearActiveSession()
    fun savePendingAuth(pendingAuthState: PendingAuthState)
    fun clearPendingAuth()
    fun loadLocalUserProfile(accountId: String): UserProfile?
    fun saveLocalUserProfile(profile: UserProfile)
    /**
     * Takes an identifier the caller has already normalized; the nullable result means callers
     * must handle no match.
     */
    fun findSessionByIdentifier(method: VerificationMethod, normalizedIdentifier: String): AuthSession?
    fun loadBusinessProfile(accountId: String): BusinessProfile?
    fun saveBusinessProfile(profile: BusinessProfile)
    fun loadAllBusinessProfiles(): List<BusinessProfile>
    fun loadAllLocalUserProfiles(): List<UserProfile>
    fun deleteAccount(accountId: String)
}
