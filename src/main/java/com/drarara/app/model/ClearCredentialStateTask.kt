/*
 * Clears stored credential state through Credential Manager and logs the exception class name of
 * any failure under "clear_state_failed". It then calls onComplete.
 */
package com.drarara.app.model

import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import kotlinx.coroutines.CoroutineScope

internal class ClearCredentialStateTask(
    private val credentialManager: CredentialManager,
    private val repository: FirebaseAuthRepository,
    private val onComplete: () -> Unit
) {
    suspend fun run(scope: CoroutineScope) {
        // A failure is only logged; the callback runs either way.
        runCatching {
            // runCatching catches every Throwable, cancellation included, so a cancelled clear is
            // logged as a failure and onComplete still runs.
            credentialManager.clearCredentialState(ClearCredentialStateRequest())
        }.onFailure { throwable ->
            FirebaseRuntimeConfig.logGoogleAuth(
                repository.appContext,
                "clear_state_failed",
                throwable.javaClass.simpleName
            )
        }
        onComplete()
    }
}
