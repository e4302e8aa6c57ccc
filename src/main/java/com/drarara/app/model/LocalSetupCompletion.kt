/*
 * Success callback for the local-user setup transaction. It marks the session as signed in and
 * completed at setup step 4, then saves the profile, active session and session record locally.
 * Last, it replaces the user's search index entry and reports success however that update turns
 * out.
 */
package com.drarara.app.model

internal class LocalSetupCompletion(
    private val repository: FirebaseAuthRepository,
    private val session: AuthSession,
    private val normalizedProfile: UserProfile,
    private val onResult: (AuthResult) -> Unit
) : (Void?) -> Unit {
    override fun invoke(ignored: Void?) {
        val completedSession = session.copy(
            signedIn = true,
            setupCompleted = true,
            setupStep = 4
        )
        repository.store.saveLocalUserProfile(normalizedProfile)
        repository.store.saveActiveSession(completedSession)
        repository.store.saveSessionRecord(completedSession)

        // The profile is saved either way; a failed index update only adds a message.
        val index: SearchIndexEntry = normalizedProfile.toSearchIndexEntry()
        // onResult is called only from inside this callback, so the caller hears nothing until the
        // index update reports back. Any result other than Success still produces Success, with a
        // notice attached.
        repository.replaceSearchIndexOnly(index, completedSession) { searchResult ->
            if (searchResult is AuthResult.Success) {
                onResult(AuthResult.Success(completedSession))
            } else {
                onResult(
                    AuthResult.Success(
                        session = completedSession,
                        notice = "Profile created, but search setup needs repair."
                    )
                )
            }
        }
    }
}
