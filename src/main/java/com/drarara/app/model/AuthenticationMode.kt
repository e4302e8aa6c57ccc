/*
 * Lists two authentication modes: local development and production sign-in with one-time codes.
 */
package com.drarara.app.model

enum class AuthenticationMode {
    LocalDevelopment,
    ProductionOtp
}
