/*
 * Lists the kinds of authentication operation, plus None.
 */
package com.drarara.app.model

enum class AuthOperation {
    None,
    EmailLogin,
    EmailSignup,
    SendVerificationEmail,
    RefreshEmailVerification,
    PasswordReset,
    GoogleLogin,
    AccountResolution,
    ProfileSetup
}
