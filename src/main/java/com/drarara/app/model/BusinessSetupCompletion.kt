/*
 * Success callback for the business setup write. It marks the session as signed in and completed
 * at setup step 5, then saves the profile, active session and session record locally. It then
 * hands the completed session to repairBusinessDiscovery, which is left to call onResult.
 */
package com.drarara.app.model

internal class BusinessSetupCompletion(
    private val repository: FirebaseAuthRepository,
    private val session: AuthSession,
    private val normalizedProfile: BusinessProfile,
    private val onResult: (AuthResult) -> Unit
) : (Void?) -> Unit {
    override fun invoke(ignored: Void?) {
        val completedSession = session.copy(
            signedIn = true,
            setupCompleted = true,
            setupStep = 5
        )
        repository.store.saveBusinessProfile(normalizedProfile)
        repository.store.saveActiveSession(completedSession)
        repository.store.saveSessionRecord(completedSession)
        repository.repairBusinessDiscovery(normalizedProfile, completedSession, onResult)
    }
}
