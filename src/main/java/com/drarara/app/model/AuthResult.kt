/*
 * Closed set of outcomes an authentication operation can report; because the class is sealed, a
 * when over it can be exhaustive.
 */
package com.drarara.app.model

sealed class AuthResult {
    /**
     * Both fields default to null, so a success may carry neither a session nor a notice.
     */
    data class Success(val session: AuthSession? = null, val notice: String? = null) : AuthResult()
    object NeedsAccountType : AuthResult()
    object EmailNotVerified : AuthResult()
    object IdentifierAlreadyUsed : AuthResult()
    object BusinessHandleAlreadyUsed : AuthResult()
    object UsernameAlreadyUsed : AuthResult()
    object InvalidOtp : AuthResult()
    object ExpiredOtp : AuthResult()
    object ResendLimited : AuthResult()
    object SessionExpired : AuthResult()
    object Cancelled : AuthResult()
    object AccountCollision : AuthResult()
    object ConfigurationError : AuthResult()
    data class InvalidInput(val message: String) : AuthResult()
    /**
     * Falls back to a generic message when none is given.
     */
    data class UnknownError(val message: String = "Something went wrong.") : AuthResult()
}
