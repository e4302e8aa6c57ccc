/*
 * Turns a failed business-profile setup into a user-facing message, using an optional error code
 * name, the exception's class name and its message text. The first matching case wins: duplicate
 * handle, then permission denial, then network-style failures, else the generic text.
 */
package com.drarara.app.model

import java.util.Locale

object BusinessProfileSetupErrorMapper {
    const val DISCOVERY_REPAIR_MESSAGE = "Business profile created. Public discovery will retry automatically."
    const val NETWORK_MESSAGE = "Network issue. Please try again."
    const val RULES_MESSAGE = "Business profile setup is blocked by app rules. Please update Firestore rules."
    const val HANDLE_TAKEN_MESSAGE = "This business handle is already taken."
    const val GENERIC_MESSAGE = "Could not create business profile yet. Please try again."

    /**
     * Both tests ignore case, and a null message counts as empty.
     */
    fun isHandleTaken(exceptionClassName: String, message: String?): Boolean =
        exceptionClassName.contains("DuplicateHandle", ignoreCase = true) ||
            message.orEmpty().contains("duplicate handle", ignoreCase = true)

    fun messageFor(codeName: String?, exceptionClassName: String, message: String?): String {
        // A null code becomes empty and matches no code case; "unavailable" uppercases into the
        // network case.
        val code = codeName.orEmpty().uppercase(Locale.ROOT)
        return when {
            isHandleTaken(exceptionClassName, message) -> HANDLE_TAKEN_MESSAGE
            code == "PERMISSION_DENIED" -> RULES_MESSAGE
            code in setOf("UNAVAILABLE", "DEADLINE_EXCEEDED") ||
                exceptionClassName.contains("Network", ignoreCase = true) ||
                message.orEmpty().contains("network", ignoreCase = true) ||
                message.orEmpty().contains("offline", ignoreCase = true) -> NETWORK_MESSAGE
            else -> GENERIC_MESSAGE
        }
    }
}
