package com.drarara.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drarara.app.model.AuthRepository
import com.drarara.app.model.AuthResult
import com.drarara.app.ui.business.businessInk
import com.drarara.app.ui.business.businessSurface

/**
 * The sign-in flow: moves between the AuthRoute screens and calls [onSessionChanged] whenever the
 * repository's session may have changed, so the shell resolves it again and picks the next step;
 * a sign-in's notice goes to [onNotice] for the app that opens to show.
 */
@Composable
internal fun AuthFlow(
    authRepository: AuthRepository,
    startRoute: AuthRoute,
    onSessionChanged: () -> Unit,
    onNotice: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var route by remember(startRoute) { mutableStateOf(startRoute) }
    // Carries a notice from one screen to the next, e.g. "reset email sent" back to Login; moving
    // on from there clears it.
    var notice by remember(startRoute) { mutableStateOf<String?>(null) }
    val go: (AuthRoute) -> Unit = { route = it; notice = null }
    when (route) {
        AuthRoute.Welcome -> WelcomeScreen(authRepository, notice, go, onSessionChanged, onNotice, modifier)
        AuthRoute.CreateAccount -> CreateAccountScreen(authRepository, go, onSessionChanged, modifier)
        AuthRoute.Login -> LoginScreen(authRepository, notice, go, onSessionChanged, modifier)
        AuthRoute.ForgotPassword -> ForgotPasswordScreen(authRepository, { notice = it; route = AuthRoute.Login }, go, modifier)
        AuthRoute.LocalSetup -> LocalSetupScreen(authRepository, onSessionChanged, modifier)
        AuthRoute.BusinessSetup -> BusinessSetupScreen(authRepository, onSessionChanged, modifier)
    }
}

/** The text shown for a failed auth call; null for Success. */
internal fun authResultMessage(result: AuthResult): String? = when (result) {
    is AuthResult.Success -> null
    AuthResult.NeedsAccountType -> "Choose Local or Business to finish setting up your account."
    AuthResult.EmailNotVerified -> "Verify your email address to continue."
    AuthResult.IdentifierAlreadyUsed, AuthResult.AccountCollision -> "An account already exists for this email. Log in instead."
    AuthResult.BusinessHandleAlreadyUsed -> "This business handle is already taken."
    AuthResult.UsernameAlreadyUsed -> "This username is already taken."
    AuthResult.InvalidOtp -> "That code is not correct."
    AuthResult.ExpiredOtp -> "That code has expired. Request a new one."
    AuthResult.ResendLimited -> "Please wait before requesting another code."
    AuthResult.SessionExpired -> "Your session expired. Please log in again."
    AuthResult.Cancelled -> "Sign-in was cancelled."
    AuthResult.ConfigurationError -> "Sign-in is not available in this build."
    is AuthResult.InvalidInput -> result.message
    is AuthResult.UnknownError -> result.message
}

/** Shared frame of the auth screens: a scrolling column on the welcome surface. */
@Composable
internal fun AuthScreenColumn(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(businessSurface)
            .safeDrawingPadding()
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (title.isNotEmpty()) {
            Text(title, color = businessInk, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineSmall)
        }
        content()
    }
}

@Composable
internal fun AuthError(message: String?) {
    if (message != null) Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
}
