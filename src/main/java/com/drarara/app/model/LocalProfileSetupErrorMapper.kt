/*
 * Maps a failure's code name, exception class name and message to one fixed user-facing message.
 * Checks run in priority order: duplicate handle, permission denied, network, then the generic
 * message.
 */
package com.drarara.app.model

object LocalProfileSetupErrorMapper {
    const val USERNAME_TAKEN_MESSAGE = "This username is already taken."
    const val RULES_MESSAGE = "Profile setup is blocked by app rules. Please update Firestore rules."
    const val NETWORK_MESSAGE = "Network issue. Please try again."
    const val GENERIC_MESSAGE = "Could not create profile yet. Please try again."
    const val SEARCH_REPAIR_MESSAGE = "Profile created, but search setup needs repair."

    /**
     * Both checks are case-insensitive substring matches; a null message counts as empty.
     */
    fun isUsernameTaken(exceptionClassName: String, message: String?): Boolean {
        val normalized = message.orEmpty()
        return exceptionClassName.contains("DuplicateHandle", ignoreCase = true) ||
            normalized.contains("duplicate handle", ignoreCase = true)
    }

    fun messageFor(codeName: String?, exceptionClassName: String, message: String?): String {
        // Uppercasing lets "permission_denied" match; a null code becomes empty and matches
        // nothing.
        val normalizedCode = codeName.orEmpty().uppercase()
        val normalizedMessage = message.orEmpty()
        // Tested first, so a duplicate-handle failure that also carries PERMISSION_DENIED still
        // reports the username as taken.
        if (isUsernameTaken(exceptionClassName, normalizedMessage)) return USERNAME_TAKEN_MESSAGE
        if (normalizedCode == "PERMISSION_DENIED") return RULES_MESSAGE
        // For example, code "unavailable" or a message containing "Offline" both give the network
        // message.
        if (
            normalizedCode in setOf("UNAVAILABLE", "DEADLINE_EXCEEDED") ||
            exceptionClassName.contains("Network", ignoreCase = true) ||
            normalizedMessage.contains("network", ignoreCase = true) ||
            normalizedMessage.contains("offline", ignoreCase = true)
        ) {
            return NETWORK_MESSAGE
        }
        return GENERIC_MESSAGE
    }
}
