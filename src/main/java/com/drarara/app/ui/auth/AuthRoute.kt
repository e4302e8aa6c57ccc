/*
 * Enumerates six auth destinations; their ordinals follow this declaration order.
 */
package com.drarara.app.ui.auth

internal enum class AuthRoute { Welcome, CreateAccount, Login, ForgotPassword, LocalSetup, BusinessSetup }
