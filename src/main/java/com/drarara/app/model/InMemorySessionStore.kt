/*
 * Keeps sessions, pending sign-in state and profiles in process memory only, so all of it is gone
 * with the instance. Each map is keyed by account id, and linked maps keep insertion order for the
 * load-all lists and the identifier search. Saving the active session also writes it to the
 * session records, so identifier lookups can find it later. Clearing the active session leaves
 * that record in place.
 */
package com.drarara.app.model

class InMemorySessionStore : SessionStore {
    private var activeSession: AuthSession? = null
    private var pendingAuthState: PendingAuthState? = null
    /**
     * Keyed by accountId; saving a session for the same account replaces the earlier record.
     */
    private val sessions = linkedMapOf<String, AuthSession>()
    private val localProfiles = linkedMapOf<String, UserProfile>()
    private val businessProfiles = linkedMapOf<String, BusinessProfile>()

    override fun loadActiveSession(): AuthSession? = activeSession

    override fun saveActiveSession(session: AuthSession) {
        activeSession = session
        saveSessionRecord(session)
    }

    override fun clearActiveSession() {
        activeSession = null
    }

    override fun loadPendingAuth(): PendingAuthState? = pendingAuthState

    override fun savePendingAuth(pendingAuthState: PendingAuthState) {
        this.pendingAuthState = pendingAuthState
    }

    override fun clearPendingAuth() {
        pendingAuthState = null
    }

    override fun saveLocalUserProfile(profile: UserProfile) {
        localProfiles[profile.userId] = profile
    }

    override fun loadLocalUserProfile(accountId: String): UserProfile? = localProfiles[accountId]

    /**
     * toList returns a copy, so later saves do not change a list a caller already holds.
     */
    override fun loadAllLocalUserProfiles(): List<UserProfile> = localProfiles.values.toList()

    override fun saveBusinessProfile(profile: BusinessProfile) {
        businessProfiles[profile.ownerAccountId] = profile
    }

    override fun loadBusinessProfile(accountId: String): BusinessProfile? =
        businessProfiles[accountId]

    override fun loadAllBusinessProfiles(): List<BusinessProfile> = businessProfiles.values.toList()

    override fun saveSessionRecord(session: AuthSession) {
        sessions[session.accountId] = session
    }

    override fun findSessionByIdentifier(
        method: VerificationMethod,
        normalizedIdentifier: String
    ): AuthSession? {
        return sessions.values.firstOrNull { record ->
            record.verifiedIdentifier.method == method &&
                record.verifiedIdentifier.normalizedValue.equals(
                    normalizedIdentifier,
                    ignoreCase = method == VerificationMethod.Email
                )
        }
    }

    override fun deleteAccount(accountId: String) {
        sessions.remove(accountId)
        localProfiles.remove(accountId)
        businessProfiles.remove(accountId)
        // The active session is cleared only when it belongs to the deleted account; another
        // account's session stays active.
        if (activeSession?.accountId == accountId) {
            activeSession = null
        }
        if (pendingAuthState?.normalizedIdentifier?.isBlank() == false) {
            pendingAuthState = null
        }
    }
}
