/*
 * Maps a Firestore failure, given as a code name, an exception class name and a message, onto one
 * of the fixed user-facing messages.
 */
package com.drarara.app.model

object FirestoreAccountResolutionErrorMapper {
    const val GENERIC_MESSAGE = "Could not load your JustLocalz account. Please try again."

    const val CREATE_ACCOUNT_MESSAGE = "We could not finish creating your account. Please try again."

    const val CONNECTION_MESSAGE = "Could not connect to Firestore. Check your internet connection."

    const val RULES_MESSAGE = "Your account data is blocked by Firestore rules."

    const val LOGIN_AGAIN_MESSAGE = "Please log in again."

    const val DATABASE_MISSING_MESSAGE = "Firestore database may not be created yet."

    const val SETUP_INCOMPLETE_MESSAGE = "Firestore setup is incomplete. Check database/rules/indexes."

    fun messageFor(
        codeName: String?,
        exceptionClassName: String,
        message: String?,
        operation: String = "read"
    ): String {
        val normalizedCode = codeName.orEmpty().uppercase()
        val normalizedMessage = message.orEmpty()
        // The first matching case wins, so a PERMISSION_DENIED error that mentions the network
        // still gets the rules message. The code is upper-cased first, so "unavailable" matches
        // UNAVAILABLE. A FAILED_PRECONDITION whose message mentions "database" gets the database
        // message; any other FAILED_PRECONDITION gets the setup message. The operation only
        // matters when no case matches the code, class or message, and "create" then picks the
        // account-creation message.
        return when {
            normalizedCode == "PERMISSION_DENIED" -> RULES_MESSAGE
            normalizedCode == "UNAVAILABLE" ||
                exceptionClassName.contains("Network", ignoreCase = true) ||
                normalizedMessage.contains("network", ignoreCase = true) -> CONNECTION_MESSAGE
            normalizedCode == "UNAUTHENTICATED" -> LOGIN_AGAIN_MESSAGE
            normalizedCode == "FAILED_PRECONDITION" &&
                normalizedMessage.contains("database", ignoreCase = true) -> DATABASE_MISSING_MESSAGE
            normalizedCode == "FAILED_PRECONDITION" -> SETUP_INCOMPLETE_MESSAGE
            operation == "create" -> CREATE_ACCOUNT_MESSAGE
            else -> GENERIC_MESSAGE
        }
    }
}
