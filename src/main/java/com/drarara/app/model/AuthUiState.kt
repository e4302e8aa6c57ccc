/*
 * Progress phases of the authentication UI, including success and two error kinds.
 */
package com.drarara.app.model

enum class AuthUiState {
    Idle,
    Loading,
    SendingCode,
    WaitingForCode,
    Verifying,
    LoadingAccount,
    SavingProfile,
    ReservingHandle,
    Success,
    RecoverableError,
    ConfigurationError
}
