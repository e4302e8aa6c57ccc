/*
 * Decides whether a failed credential attempt is retried with the wider account filter.
 */
package com.drarara.app.model

object GoogleCredentialRetryPolicy {
    const val NO_ACCOUNT_MESSAGE =
        "No Google Account was found on this device. " +
            "Add a Google account or use email login."

    fun nextAttemptAfterFailure(
        attempt: GoogleCredentialAttempt,
        exceptionClassName: String
    ): GoogleCredentialAttempt? = when {
        // Only an AuthorizedOnly attempt whose class name equals exactly "NoCredentialException"
        // falls back to AllAccounts. Every other case returns null and stops retrying, including a
        // failed AllAccounts attempt.
        attempt == GoogleCredentialAttempt.AuthorizedOnly &&
            exceptionClassName ==
            "NoCredentialException" -> GoogleCredentialAttempt.AllAccounts
        else -> null
    }
}
