/*
 * Sorts a Google sign-in failure into a configuration problem or a general failure, and holds the
 * user-facing message for each case.
 */
package com.drarara.app.model

object GoogleAuthErrorPolicy {
    const val CONFIGURATION_MESSAGE =
        "Google sign-in is not configured for this build."
    const val FAILURE_MESSAGE =
        "Google sign-in failed. Please try again."

    fun isConfigurationFailure(
        exceptionClassName: String,
        message: String?
    ): Boolean {
        // A null message becomes empty, so only the class-name check can then match.
        val safeMessage = message.orEmpty()
        // Each check is a case-insensitive substring search, and one hit is enough. For example, a
        // message containing "DEVELOPER_ERROR" returns true, as does any class name containing
        // "providerconfiguration".
        return exceptionClassName.contains(
            "ProviderConfiguration",
            ignoreCase = true
        ) ||
            safeMessage.contains(
                "developer console",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "developer_error",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "caller is not authorized",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "oauth client",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "configuration_not_found",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "operation_not_allowed",
                ignoreCase = true
            ) ||
            safeMessage.contains(
                "default web client",
                ignoreCase = true
            )
    }
}
